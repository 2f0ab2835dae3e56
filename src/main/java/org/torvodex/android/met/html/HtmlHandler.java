/*
 * Turns an HTML fragment into a flat list of ViewInfo entries, one per recognized element. Each
 * entry names a layout resource and holds its serialized markup, plus a URL for links and images.
 * compile escapes stray ampersands, parses the markup as XML and hands the body's child nodes to
 * extractViewInfos, which walks the tree recursively and picks a layout from the tag, attributes
 * and text. attachViews then inflates each entry, in list order, into a parent ViewGroup, fills it
 * with text or an image, wires click handling and reports each attached view to an optional
 * callback. Entries whose trimmed text matches an earlier entry are dropped.
 */
package org.torvodex.android.met.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.torvodex.android.met.R;
import org.torvodex.android.met.view.LaunchLinkListener;
import org.torvodex.android.met.widget.URINetworkImageView;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Very dumb object, which simply extracts tags and a url associated with it.
 */
public class HtmlHandler {

    /**
     * One renderable element: tag name, serialized markup in text, layout resource id, optional
     * URL, trimmed plain text used for equality, and flags that choose the click behavior.
     */
    public static class ViewInfo {
        String tag;
        String text;
        int layout;
        String link;
        String elementText;
        /**
         * Public so callers can ask for underlining; attachView applies it only to a tags, and it
         * defaults to false.
         */
        public boolean underline;
        boolean isPhoneNumber = false;
        boolean isClick = false;

        /**
         * Same as the four-argument form with no click listener and no attach callback.
         */
        public View attachView(Context context, ViewGroup parent) {
           return attachView(context, parent, null, null);
        }

        /**
         * Two entries are equal when their trimmed plain texts match; a null text or a
         * non-ViewInfo argument throws inside the try and yields false.
         */
        @Override
        public boolean equals(Object o) {
            boolean equal = false;
            try {
                equal = elementText.equals(((ViewInfo) o).elementText);
            } catch (Throwable ignore) {}
            return equal;
        }

        /**
         * Inflates the layout without attaching it, then works on the child with id text or, if
         * there is none, on the root view. The order of the checks decides click handling: a
         * Button always gets the plain link listener, a non-button phone entry dials, and other
         * clickable entries open the link with ACTION_VIEW.
         */
        public View attachView(Context context, ViewGroup parent, View.OnClickListener onClickListener, OnViewAttach onViewAttach) {

            View view = LayoutInflater.from(context).inflate(layout, parent, false);
            View content = view.findViewById(R.id.text);
            if (content == null) {
                content = view;
            }

            // Button is a TextView too, so buttons also receive the rendered text here.
            if (content instanceof TextView) {

                // trim surrounding whitespace from the rendered html text
                String text = Html.fromHtml(this.text).toString().trim();
                ((TextView) content).setText(text);
                if ("a".equals(tag) && underline) {
                    TextView textView = (TextView) content;
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
            } else
            if (content instanceof URINetworkImageView) {
                ((URINetworkImageView) content).setImageUrl(link);
            }

            if (content instanceof Button) {

                if (content.getId() == R.id.text) {
                    String text = ((Button) content).getText().toString();
                    ((Button) content).setText(text );
                } else {
                    ((Button) content).setGravity(Gravity.LEFT);
                }
                content.setOnClickListener(new LaunchLinkListener(link).setListener(onClickListener));
            } else
            if (isPhoneNumber) {
                content.setOnClickListener(new LaunchLinkListener(link, Intent.ACTION_DIAL).setListener(onClickListener));
            } else
            if (isClick) {
                content.setOnClickListener(new LaunchLinkListener(link, Intent.ACTION_VIEW).setListener(onClickListener));
            }

            // The view is added before the callback runs, so the callback sees it attached; the
            // callback receives the raw markup, not the rendered text.
            parent.addView(view);
            if (onViewAttach != null) {
                onViewAttach.onViewAttach(view, this.text);
            }
            return view;
        }
    }

    /**
     * Filled only by extractViewInfos, in the order elements finish processing, and never cleared,
     * so repeated compile calls append.
     */
    private final ArrayList<ViewInfo> mElements = new ArrayList<>();
    View.OnClickListener mDelegateListener;

    public static interface OnViewAttach {
        public void onViewAttach(View view, String text);
    }

    /**
     * Attaches every entry to root in list order, passing the same listener and callback to each.
     */
    public void attachViews(Activity activity, ViewGroup root, View.OnClickListener onClickListener, OnViewAttach onViewAttach) {
        for (int i = 0; i < size(); i++) {
            get(i).attachView(activity, root, onClickListener, onViewAttach);
        }
    }

    public int size() {
        return mElements.size();
    }

    public ViewInfo get(int index) {
        return mElements.get(index);
    }

    public void setDelegateOnClickListener(View.OnClickListener listener) {
        mDelegateListener = listener;
    }

    /**
     * Compiles a list of HTML view types to use...
     */
    public void compile(String inHtml) {

        // Any failure, including a fragment with no body element, is swallowed without logging and
        // leaves mElements with whatever was added before it.
        try {
            // A bare '&' is escaped; XML's own and numeric character references are kept.
            String escapedHtml = !TextUtils.isEmpty(inHtml) ? inHtml.replaceAll("&(?!(amp|lt|gt|quot|apos|#\\d+|#x\\p{XDigit}+);)", "&amp;") : inHtml;
            // Example of the escape above: a & b becomes a &amp; b, while &amp; and &#169; stay as
            // they are; a named entity such as &nbsp; is not in the list and gets escaped too.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(IOUtils.toInputStream(escapedHtml));
            doc.getDocumentElement().normalize();

            // Only the direct children of the first body are passed in; extractViewInfos recurses
            // into the rest.
            NodeList list = doc.getElementsByTagName("body").item(0).getChildNodes();

            extractViewInfos(list);

        }
        catch (Exception e) {

        }
    }

    /**
     * Walks depth-first: an element's children are processed before the element itself is added,
     * so descendants come before their ancestor in the list. Example: <li><p>Hi</p></li> adds the
     * p with text Hi first; the li then has the same trimmed text Hi and is dropped as a
     * duplicate.
     */
    protected void extractViewInfos(NodeList listOfNodes) {

        for (int i = 0; i < listOfNodes.getLength(); i++) {

            Node node = listOfNodes.item(i);
            // Set for a marketing div so its children do not become separate entries and the div
            // is rendered as a whole.
            boolean byPassChildren = false;
            if (node.getNodeType() == Node.ELEMENT_NODE) {

                Element element = (Element) node;
                ViewInfo info = new ViewInfo();
                info.tag = element.getTagName();

                // Links containing map or tel get the invisible button. tel is tested first, so a
                // link containing both is treated as a phone number. Other links become clickable
                // buttons, with a separate layout for one purchase host.
                if (info.tag.equals("a")) {
                    String link = element.getAttribute("href");
                    if (link.contains("map") || link.contains("tel")) {
                        info.layout = R.layout.view_tag_invisible_button;
                    } else {
                        if (link.contains("purchase.torvodex.org/")) {
                            info.layout = R.layout.view_tag_button_a_get_tickets;
                        } else {
                            info.layout = R.layout.view_tag_button_a;
                        }
                        info.isClick = true;
                    }
                    if (link.contains("tel")) {
                        info.isPhoneNumber = true;
                    } else if (link.contains("map")) {
                        info.isClick = true;
                    }
                    info.link = element.getAttribute("href");
                } else if (info.tag.equals("div")) {
                    // A div without the marketing class keeps layout 0, so it is not added, but
                    // its children are still walked.
                    if ("marketing".equals(element.getAttribute("class"))) {
                        info.layout = R.layout.view_tag_text_div_marketing;
                        byPassChildren = true;
                    }
                } else
                if (info.tag.matches("h1")) {
                    info.layout = R.layout.view_tag_text_h1;
                } else
                if (info.tag.matches("h2")) {
                    info.layout = R.layout.view_tag_text_h2;
                } else
                if (info.tag.matches("h4")) {
                    info.layout = R.layout.view_tag_text_h4;
                } else
                if (info.tag.matches("h[2-9]")) {
                    // h2 and h4 are matched earlier, so this branch catches h3 and h5 to h9 and
                    // shows them with the link button layout.
                    info.layout = R.layout.view_tag_button_a;
                } else
                    if (info.tag.equals("img")) {
                        info.layout = R.layout.view_tag_img;
                        info.link = element.getAttribute("src");
                    } else
                        if (info.tag.equals("li")) {
                            info.layout = R.layout.view_tag_list_item;
                        } else if (info.tag.equals("p")) {

                            // skip address and phone number paragraphs
                            String textContent = element.getTextContent();
                            // A paragraph that contains the fixed address text, or is exactly an
                            // 11-digit number once dashes and newlines are removed, keeps layout 0
                            // and is skipped.
                            if (!textContent.contains("New York, NY") && !validatePhoneNumber(textContent)) {
                                info.layout = R.layout.view_tag_text_p;
                            }
                        }

                final NodeList children = element.getChildNodes();
                // Recursing before deciding on this element is what places the children ahead of
                // it.
                if (children.getLength() > 0 && !byPassChildren) {
                    extractViewInfos(children);
                }

                // Elements left at layout 0 are walked for their children but never become
                // entries.
                if (info.layout > 0) {

                    String textContent;
                    try {
                        info.elementText = element.getTextContent();
                        if (info.elementText != null) {
                            info.elementText = info.elementText.trim();
                        }
                        // Serialized markup with newlines removed, the space after <br/> dropped
                        // and runs of spaces collapsed to one; if the transform fails, the plain
                        // text is used instead.
                        textContent = elementToString(element).replace("\n", "").replace("<br/> ", "<br/>").replaceAll(" +", " ");

                    } catch (TransformerException e) {
                        textContent = element.getTextContent();
                    }

                    info.text = textContent;
                    // Dedupes by trimmed text (see equals); the first entry with a given text
                    // wins.
                    if (!mElements.contains(info)) {
                        mElements.add(info);
                    }
                }
            }
        }
    }

    /**
     * True only for exactly 11 digits after removing dashes and newlines and trimming. Example:
     * 1-234-567-8901 becomes 12345678901 and matches; a 10-digit number, or one with spaces or
     * parentheses, does not.
     */
    protected boolean validatePhoneNumber(String phoneNumber) {
        phoneNumber = phoneNumber.replace("-", "").replace("\n", "").trim();
        if (phoneNumber.matches("\\d{11}")) {
            return true;
        }
        return false;
    }

    /**
     * Serializes the element and its subtree to a string with an identity Transformer.
     */
    protected String elementToString(Element node) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter stringWriter = new StringWriter();
        StreamResult streamResult = new StreamResult(stringWriter);
        DOMSource domSource = new DOMSource(node);
        transformer.transform(domSource, streamResult);
        String xml = stringWriter.toString();
        return xml;
    }

}
