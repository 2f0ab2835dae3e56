/*
 * Parses a list element into Card objects and attaches them to a given list card. Each item's card
 * is built by CardParser.readCard, linked to the list card by parent id and given a 1-based index.
 * The finished list is handed to listCard.setCards. The two-argument parse does nothing, so the
 * three-argument form is the entry point.
 */
package org.torvodex.android.met.content.parse;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.torvodex.android.met.data.Card;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CardListParser extends BaseParser {

    public CardListParser() {
    }

    @Override
    public void parse(Context context, XmlPullParser parser)
            throws IOException, XmlPullParserException {
    }

    public ArrayList<Card> parse(
            Context context,
            XmlPullParser parser,
            Card listCard) throws IOException, XmlPullParserException {
        // Returns what listCard reports after setCards, rather than the local list.
        listCard.setCards(readList(context, parser, listCard));
        return listCard.getCards();
    }

    private ArrayList<Card> readList(
            Context context,
            XmlPullParser parser,
            Card listCard) throws IOException, XmlPullParserException {
        ArrayList<Card> list = null;

        parser.require(XmlPullParser.START_TAG, null, "list");
        // For an empty <list/>, next() returns END_TAG straight away, so an empty list is stored.
        list = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("item")) {
                readItem(context, parser, list, listCard);
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "list");
        return list;
    }

    private void readItem(
            Context context,
            XmlPullParser parser,
            ArrayList<Card> list,
            Card listCard) throws IOException, XmlPullParserException {
        String itemText = null;
        Card card = null;
        parser.require(XmlPullParser.START_TAG, null, "item");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("card")) {
                card = new CardParser().readCard(context, parser, "object");
                card.setParentId(listCard.getId());
                list.add(card);
                // The index is set after add, so it equals the new size: the first card gets 1 and
                // the second gets 2.
                card.setIndex(list.size());
            } else if (name.equals("itemText")) {
                itemText = read(parser, "itemText");
            } else {
              skip(parser);
            }

            // This check runs after every child, so the card gets the item's text whether itemText
            // comes before or after the card. When the card comes first, it is updated on the
            // itemText pass. An item with itemText but no card stores nothing.
            if (card != null) {
                card.setItemText(itemText);
            }
        }

    }
}
