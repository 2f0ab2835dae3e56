/*
 * Parses an accessibility page's HTML into separate fields instead of the base class's view list:
 * a header and subheader, a main image URL, an image-and-text table built from list items, a
 * footer, contact links and buttons. compile drives all of it. It first cuts the footer from the
 * raw string, then parses the markup as XML and runs the setup methods over the DOM in a fixed
 * order, using the footer fallback only when the raw cut found nothing. The getters read the
 * fields those steps filled, so they return null or empty values until compile has run.
 * super.compile is never called, so the inherited view list stays empty.
 */
package org.torvodex.android.met.html;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccessibilityHtmlHandler extends HtmlHandler {

    /**
     * Source URL of the page's main image; null before compile and when the page has no img.
     */
    private String mMainImageUrl;

    /**
     * One pair per li element in document order: first is the src of the first img inside it or
     * null, second is its full text content. Each compile appends to this list and nothing clears
     * it.
     */
    private final ArrayList<Pair<String, String>> mInformationTable = new ArrayList<>();

    private String mHeader;
    private String mSubHeader;
    /**
     * Starts as an empty string rather than null, so compile can test it with TextUtils.isEmpty to
     * decide whether the DOM fallback is needed.
     */
    private String mFooter = "";

    /**
     * Both hold the whole href with its scheme prefix, e.g. tel:... or mailto:..., as stored by
     * setupLinks.
     */
    private String mPhone;
    private String mEmail;

    private String mMoreAboutAccessibility;
    private String mMoreAboutAccessibilityLink;

    private String mRelatedPrograms;
    private String mRelatedProgramsLink;

    /**
     * Label and href pairs for anchors whose class contains button, kept in document order.
     */
    private final List<Pair<String, String>> mButtons = new ArrayList<>();

    public String getMainUrl() {
        return mMainImageUrl;
    }

    /**
     * Returns the list itself, so changes made by the caller alter this handler's table.
     */
    public ArrayList<Pair<String, String>> getInformationTable() {
        return mInformationTable;
    }

    /**
     * row must be in 0 to getTableSize()-1, or the list lookup throws.
     */
    public String getLeftColumnAt(int row) {
        return mInformationTable.get(row).first;
    }

    public String getRightColumnAt(int row) {
        return mInformationTable.get(row).second;
    }

    public int getTableSize() {
        return mInformationTable.size();
    }

    public String getHeader() {
        return mHeader;
    }

    public String getSubHeader() {
        return mSubHeader;
    }

    public String getFooterInformation() {
        return mFooter;
    }

    /**
     * True only when setupLinks stored a non-null, non-empty tel link.
     */
    public boolean hasPhoneNumber() {
        return !TextUtils.isEmpty(mPhone);
    }

    public String getPhoneNumber() {
        return mPhone;
    }

    public boolean hasEmail() {
        return !TextUtils.isEmpty(mEmail);
    }

    public String getEmailAddress() {
        return mEmail;
    }

    /**
     * Any parse failure is printed and swallowed, leaving whatever fields the earlier steps
     * already set.
     */
    @Override
    public void compile(String inHtml) {
        try {

            try {

                // take the footer from the raw html after the "bottom" div, when the page has one
                String[] parts = inHtml.split("<div class=\"bottom\">");
                // The split is on the exact opening tag, so the last piece is whatever follows the
                // final such div. Example: ...<div class="bottom">Call us</div></body> gives Call
                // us</div></body>, which is stripped to Call us and stored as <p>Call us.
                if (parts.length > 1) {
                    mFooter = "<p>" + parts[parts.length-1].replace("</body>", "").replace("</div>", "").split("<div>")[0].trim();
                }
            } catch (Throwable ignore) {}

            // The markup is parsed as XML, so it must be well formed; otherwise parse throws and
            // the outer catch ends compile before any setup step runs.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(IOUtils.toInputStream(inHtml));
            doc.getDocumentElement().normalize();

            setupMainImageUrl(doc);
            setupHeaderCopy(doc);
            setupInformationTable(doc);

            // Only when the raw-string cut produced nothing does the serialized markup of the last
            // div become the footer.
            if (TextUtils.isEmpty(mFooter)) {
                setupFooterContent(doc); //try to load from html page
            }

            setupLinks(doc);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at the last two anchors in the document, walking backwards. Each href is
     * classified in a fixed order: mailto, tel, the accessibility path, the disabilities path,
     * then a button class. If both anchors match the same case, the earlier anchor's value wins
     * because it is visited last.
     */
    private void setupLinks(Document doc) {
        NodeList nList = doc.getElementsByTagName("a");
        if (nList.getLength() > 0) {
            // The i >= length-2 bound stops the loop after two passes; a page with a single anchor
            // gets one pass.
            for (int i = nList.getLength() - 1; i >= 0 && i >= nList.getLength()-2; i--) {

                Node node = nList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element element = (Element) node;
                    final String attribute = element.getAttribute("href");
                    if (attribute.contains("mailto:")) {
                        mEmail = attribute;
                    } else if (attribute.contains("tel:")) {
                        mPhone = attribute;
                    } else if (attribute.contains("accessibility")) {
                        mMoreAboutAccessibilityLink = attribute;
                        mMoreAboutAccessibility = element.getTextContent();
                    } else if (attribute.contains("for-visitors-with-disabilities")) {
                        mRelatedProgramsLink = attribute;
                        mRelatedPrograms = element.getTextContent();
                    } else if (element.getAttribute("class").contains("button")) {
                        // Inserting at the front undoes the backwards walk and restores document
                        // order.
                        mButtons.add(0, new Pair<String, String>(element.getTextContent(), attribute));
                    }

                }
            }
        }

    }

    /**
     * Takes the div that starts last in the document and stores its serialized XML; a transform
     * failure leaves the footer empty.
     */
    private void setupFooterContent(Document doc) {
        NodeList nList = doc.getElementsByTagName("div");
        if (nList.getLength() > 0) {
            final Node node = nList.item(nList.getLength()-1);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                try {
                    mFooter = elementToString(element);
                } catch (Throwable e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Every li is visited, nested ones included, so a nested item's text appears in its own row
     * and again inside its parent's row.
     */
    private void setupInformationTable(Document doc) {

        NodeList list = doc.getElementsByTagName("li");

        for (int index = 0; index < list.getLength(); index++) {

            final Node node = list.item(index);
            if (node.getNodeType() == Node.ELEMENT_NODE) {

                Element eElement = (Element) node;
                NodeList images = eElement.getElementsByTagName("img");
                String image = null;
                if (images.getLength() > 0) {
                    image = ((Element)images.item(0)).getAttribute("src");
                }
                String copy = eElement.getTextContent();
                mInformationTable.add(new Pair<>(image, copy));
            }
        }
    }

    /**
     * Prefers the first img whose alt is exactly Accessibility and otherwise falls back to the
     * first img. getAttribute returns an empty string for a missing src, so a matching img without
     * src sets an empty URL and skips the fallback.
     */
    private void setupMainImageUrl(Document doc) {

        NodeList nList = doc.getElementsByTagName("img");
        for (int temp = 0; temp < nList.getLength(); temp++) {

            Node nNode = nList.item(temp);
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                Element eElement = (Element) nNode;
                String alt = eElement.getAttribute("alt");
                if ("Accessibility".equals(alt)) {
                    mMainImageUrl = eElement.getAttribute("src");
                    break;
                }
            }
        }

        if (mMainImageUrl == null && nList.getLength() > 0) {

            Node nNode = nList.item(0);
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                mMainImageUrl = ((Element)nNode).getAttribute("src");
            }

        }
    }

    /**
     * Uses the text of the first h1 and the first h2 only; a missing heading leaves its field
     * null.
     */
    private void setupHeaderCopy(Document doc) {

        NodeList nList = doc.getElementsByTagName("h1");
        if (nList.getLength() > 0) {

            Node nNode = nList.item(0);
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                Element eElement = (Element) nNode;

                mHeader = eElement.getTextContent();
            }
        }

        nList = doc.getElementsByTagName("h2");
        if (nList.getLength() > 0) {

            Node nNode = nList.item(0);
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                Element eElement = (Element) nNode;

                mSubHeader = eElement.getTextContent();
            }
        }
    }

    /**
     * True when the accessibility-path anchor had non-empty link text.
     */
    public boolean hasMoreAboutAccessibilityLabel() {
        return !TextUtils.isEmpty(mMoreAboutAccessibility);
    }

    public String getMoreAboutAccessibilityLabel() {
        return mMoreAboutAccessibility;
    }

    public boolean hasRelatedProgramsLabel() {
        return !TextUtils.isEmpty(mRelatedPrograms);
    }

    public String getRelatedProgramsLabel() {
        return mRelatedPrograms;
    }

    public String getMoreAboutAccessibilityLink() {
        return mMoreAboutAccessibilityLink;
    }

    public String getRelatedProgramsLink() {
        return mRelatedProgramsLink;
    }

    public List<Pair<String, String>> getButtons() {
        return mButtons;
    }

}
