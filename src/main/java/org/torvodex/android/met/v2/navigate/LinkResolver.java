/*
 * Maps link patterns to handlers and sends each incoming link string to the handler whose pattern
 * matches it. Callers register patterns on the shared instance. resolveLink then parses a link,
 * scans the patterns in the order they were added and calls the chosen action. A link that matches
 * nothing is ignored.
 */
package org.torvodex.android.met.v2.navigate;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

public class LinkResolver{

    private static LinkResolver sInstance;
    private final HashMap<String,LinkAction> mActions = new HashMap<>();
    private final ArrayList<String> mRegexList = new ArrayList<>();

    /**
     * The single instance is created on the first call and reused by every later call.
     */
    public static LinkResolver getInstance(){
        if(sInstance == null){
            sInstance = new LinkResolver();
        }
        return sInstance;
    }

    public void addLinkAction(Uri pattern, LinkAction action){
        String regex = pattern.toString().replace("*",".*");
        mRegexList.add(regex);
        mActions.put(regex,action);
    }

    public void resolveLink(Context context, String link){
        Uri uri = Uri.parse(link);
        LinkAction action = findBestMatch(uri);
        if(action != null){
            action.onLinkReceived(context, uri);
        }
    }

    private LinkAction findBestMatch(Uri uri) {
        LinkAction action = null;
        // The loop does not stop at the first hit, so the matching pattern added last wins.
        // String.matches needs the whole URI string to match.
        for(String regex : mRegexList){
            if(uri.toString().matches(regex)){
                action = mActions.get(regex);
            }
        }
        return action;
    }


    public interface LinkAction {
        void onLinkReceived(Context context, Uri link);
    }
}
