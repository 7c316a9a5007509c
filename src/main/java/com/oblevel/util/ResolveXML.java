/*
 * Builds the XML request strings the client sends, and turns the XML replies it gets back into
 * strings, arrays, lists, maps, User objects and MessageBean objects. Builders wrap each value,
 * passed through escapeXml, in fixed element names. Most use a request root with an id attribute
 * and CRLF line ends, while the login and logout pair start with a header and name the operation
 * in a tag attribute. Readers either slice a known tag out of a raw string with indexOf, or parse
 * a stream with a parser from newFactory and copy the first text child of each recognised element
 * into a setter. Every method is static and keeps no state between calls.
 */
package com.oblevel.util;

import com.oblevel.bean.MessageBean;
import com.oblevel.bean.User;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class has no fields and only static methods, so callers use it without an instance. Every
 * DOM reader repeats one shape: parse, walk child nodes, compare each node name to fixed strings,
 * and copy the first child's text into a setter. Tag names are case-sensitive and differ between
 * methods, for example phoneNumber, phonenumber and mobilephone for the same setter. A reply is
 * therefore only fully read by the method written for its exact element names.
 */
public class ResolveXML {

    // 关闭外部实体加载，解析器不支持的特性忽略
    private static DocumentBuilderFactory newFactory() {
        // A fresh factory is made on every call, so feature settings never leak between parses and
        // nothing is cached. DocumentBuilderFactory.newInstance also decides which parser
        // implementation is used, and that choice decides which of the features below are
        // accepted.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Each feature has its own try block, so a parser that rejects one feature name still gets
        // the other two applied. One shared try would stop at the first rejected feature and leave
        // the later ones at their defaults. setFeature signals an unknown or unsupported name with
        // ParserConfigurationException, which is what these catches absorb.
        try {
            // With external general entities off, an entity declared with an external identifier
            // is not loaded into the parsed text, so a reply cannot pull outside content into a
            // field value.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (Exception e) {
            // 不支持时忽略
        }
        try {
            // The same setting for parameter entities, which only occur inside a DTD. With both
            // off, neither kind of external entity is read while parsing.
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // 不支持时忽略
        }
        try {
            // This Apache-specific feature decides whether a non-validating parser still reads an
            // external DTD named in a DOCTYPE. With it off, a reply carrying such a DOCTYPE is
            // parsed without the DTD being read. Parsers that do not know the name throw, and the
            // catch lets the method continue.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception e) {
            // 不支持时忽略
        }
        // Other settings keep the JAXP defaults: not namespace aware and not validating.
        // getNodeName therefore returns the raw qualified name from the reply, with any prefix,
        // and the string comparisons in the readers must match that exact text.
        return factory;
    }

    // 元素文本中的 & < > 转义为实体
    private static String escapeXml(Object value) {
        // A null value gives null, not an empty string. The builders pass that result to
        // StringBuffer.append(String), which writes the four characters null, so a null user id is
        // sent as the text null between its tags.
        if (value == null) {
            return null;
        }
        // Any object is accepted and turned into text with toString, so getter results of any type
        // can be passed without being converted first.
        String s = value.toString();
        // The capacity is only a starting size. Each escaped character adds up to four more
        // characters, and the builder grows as needed: five & characters in a row end as
        // twenty-five characters.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Characters are handled one at a time in a single pass, so text that already holds
            // &amp; is escaped again to &amp;amp;. Example: a<b&c becomes a&lt;b&amp;c. Quotes and
            // apostrophes pass unchanged. That is enough only because every escaped value lands in
            // element text, never inside an attribute.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        // The result has the same characters as the input except for the three replaced ones. An
        // empty input gives an empty string, not null.
        return sb.toString();
    }

    /**
     * Reads the text between the first <senderid> and the first </senderid>; the opening tag is
     * ten characters long, hence res + 10. Example: <msg><senderid>42</senderid></msg> gives res =
     * 5 and restemp = 17, so substring(15, 17) returns 42. There is no catch here: if the opening
     * tag exists but the closing one does not, restemp is -1 and substring throws
     * StringIndexOutOfBoundsException to the caller.
     */
    public static String getChatReturnXml(String xml) {
        // Starts as the empty string, so a reply without <senderid> returns "" rather than null.
        String senderId = "";
        int res = xml.indexOf("<senderid>");
        int restemp = xml.indexOf("</senderid>");
        if (res != -1) {
            // The slice is neither trimmed nor unescaped, so spaces or an entity such as &amp;
            // between the tags reach the caller as written.
            senderId = xml.substring(res + 10, restemp);
        }
        return senderId;
    }

    /**
     * Returns the value of the tag attribute on the first <response tag="..."> in a raw socket
     * reply. Text before the XML declaration is dropped first, then the value is sliced out with
     * indexOf and no parser. The attribute must therefore be written with double quotes, with
     * exactly one space after response, and as the first attribute. Each step prints the text it
     * works on to standard output.
     */
    public static String getXml(String xml) {
        String str_temp = "";
        System.out.println("socket server return ===>>>" + xml);
        // Only the first character is checked. An empty string makes substring(0, 1) throw, so
        // callers must pass at least one character. Example: OK<?xml version... has slength = 2
        // and is cut to start at <?xml. If the text starts with something else and holds no <?xml,
        // it is kept whole and the search below runs on it unchanged.
        if (!"<".equals(xml.substring(0, 1))) {
            int slength = xml.indexOf("<?xml");
            if (slength != -1) {
                // The two-argument substring to xml.length() keeps everything from the declaration
                // to the end, so any trailing text after the XML is kept too.
                xml = xml.substring(slength, xml.length());
            }
            System.out.println("not xml=====>>>" + xml);
        }
        // indexOf returns the first match, so when a reply holds several response elements only
        // the first one's tag is read.
        int i = xml.indexOf("<response tag=\"");
        // i1 is searched from i, so an earlier "> in the text does not end the tag.
        int i1 = xml.indexOf("\">", i);

        if (i != -1) {
            // Offset 15 is the length of <response tag=" and the slice ends at the first "> after
            // it. Example: <response tag="login"> gives i = 0 and i1 = 20, so the result
            // is "login". When the tag is missing, "" is returned and i1 goes unused.
            str_temp = xml.substring(i + 15, i1);
            // The extracted value is printed before it is returned. The attribute text is not
            // unescaped, so an entity inside it is returned as written.
            System.out.println("str_temp===>>>>" + str_temp);

        }
        // The result is never null: it is either the sliced attribute value or the empty string
        // set at the top.
        return str_temp;

    }

    /**
     * Reads the root's result, note and path children from a stream into a three-slot array, in
     * that order. A slot stays null when its element is absent, empty, or never reached because
     * parsing failed.
     */
    public static String[] getUpdateXml(InputStream is) {
        String[] res = new String[3];
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // parse reads the whole stream into a DOM tree before any node is examined. A
            // malformed reply throws SAXException and a read error IOException; both end in the
            // catch below.
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();
            // Only the root's direct children are scanned, so a result nested one level deeper is
            // not seen. The list also holds whitespace text nodes between elements. Their node
            // name is #text, which matches none of the names below, so they are skipped without a
            // type check.
            NodeList list = root.getChildNodes();
            int size = list.getLength();
            Node item = null;
            for (int i = 0; i < size; i++) {
                // When a name appears twice, the later element overwrites the slot, so the last
                // occurrence in document order wins. Example:
                // <r><result>1</result><result>2</result></r> leaves res[0] = 2.
                item = list.item(i);
                if ("result".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild()) && item.getFirstChild() != null) {
                        // Only the first child's value is taken, untrimmed. Text split by a
                        // comment or a CDATA section yields just the part before the split, and
                        // surrounding spaces stay in the value.
                        res[0] = item.getFirstChild().getNodeValue();
                    }
                if ("note".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild()) && item.getFirstChild() != null) {
                        res[1] = item.getFirstChild().getNodeValue();
                    }
                if ("path".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild()) && item.getFirstChild() != null) {
                        res[2] = item.getFirstChild().getNodeValue();
                    }
            }
            // The array is returned from inside the try and again after the catch, so callers
            // always get the same three-slot array and never null.
            return res;
        } catch (Exception e) {
            // Any failure, including a parser configuration error, is only printed. The method
            // then falls through and returns the partly filled array, so a caller cannot tell a
            // failed parse from a reply that lacked the elements.
            e.printStackTrace();
        }
        return res;
    }

    // 解析返回信息 result msgtime msgid
    public static String[] getChatXml(String xml) {
        // Slices result, msgtime and msgid out of the raw string in the same indexOf way as
        // getChatReturnXml. Each slot is filled on its own, so a reply holding only <result>
        // returns {value, null, null}. Element order in the text does not matter, because every
        // search starts at index 0.
        String[] str_temp = new String[3];
        int res = xml.indexOf("<result>");
        int restemp = xml.indexOf("</result>");
        if (res != -1) {
            // Eight is the length of <result>. Example: <result>ok</result> gives res = 0 and
            // restemp = 10, so substring(8, 10) is ok. A missing closing tag makes restemp -1 and
            // substring throws StringIndexOutOfBoundsException, which this method does not catch.
            str_temp[0] = xml.substring(res + 8, restemp);
        }
        // The msgtime search is independent of the result search above; its slot is left null when
        // <msgtime> does not occur anywhere in the string.
        int time = xml.indexOf("<msgtime>");
        int timetemp = xml.indexOf("</msgtime>");
        if (time != -1) {
            // Nine is the length of <msgtime>. The time comes back exactly as the text between the
            // tags, with no parsing into a date or number.
            str_temp[1] = xml.substring(time + 9, timetemp);
        }
        int msgid = xml.indexOf("<msgid>");
        int msgidtemp = xml.indexOf("</msgid>");
        if (msgid != -1) {
            // Seven is the length of <msgid>. If </msgid> appeared before <msgid>, the end index
            // would be smaller than the start and substring would throw.
            str_temp[2] = xml.substring(msgid + 7, msgidtemp);
        }
        // The caller gets the same three-slot array in every outcome; unset slots are null, not
        // empty strings.
        return str_temp;

    }

    /**
     * Unlike the id-based requests below, this one begins with Constants.XML_HEAD and names the
     * operation in a tag attribute, the same attribute style that getXml reads from replies. The
     * only field is the escaped user id.
     */
    public static String loginUserXML(String userId) {
        StringBuffer data = new StringBuffer();
        // The header comes first, before the request root. An XML declaration, if that is what it
        // holds, is only valid at the very start, so nothing may be appended before this line.
        data.append(Constants.XML_HEAD);
        data.append("<request tag=\"login\">");
        data.append("<user_id>").append(escapeXml(userId)).append("</user_id>");
        data.append("</request>");
        // The request is written on one line and ends with a single \n instead of the CRLF used by
        // the id-based builders, so a line-based reader sees the whole request as one line.
        data.append("\n");
        return data.toString();
    }

    /**
     * Same layout as loginUserXML with the tag value logout: header first, one line, a single
     * newline last.
     */
    public static String logoutUserXML(String userId) {
        StringBuffer data = new StringBuffer();
        data.append(Constants.XML_HEAD);
        data.append("<request tag=\"logout\">");
        data.append("<user_id>").append(escapeXml(userId)).append("</user_id>");
        data.append("</request>");
        data.append("\n");
        return data.toString();
    }

    /**
     * Each element sits on its own CRLF-ended line, including the closing </request>, so the
     * request ends with a line break. The element is named userId here, while listViewXML and
     * setMsgListXML use userid; names are case-sensitive and differ per request.
     */
    public static String getUserXML(String userId) {
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"1006\">").append("\r\n");
        data.append("<userId>").append(escapeXml(userId)).append("</userId>")
                .append("\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * Only the closing tag is followed by CRLF; the opening tag and the two fields run together on
     * one line.
     */
    public static String listViewXML(String userId) {
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"1002\">");
        data.append("<userid>").append(escapeXml(userId)).append("</userid>");
        // The page value is fixed at 0 and no parameter changes it. append(0) writes the int as
        // the digit 0, and numbers need no escaping.
        data.append("<page>").append(0).append("</page>");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * Builds a one-line request, with no header and no terminator, from device and network values.
     * imei, imsi, countryId and networkId are escaped strings. cellId and lac are ints appended as
     * decimal text, so a lac of 4660 becomes <user_lac>4660</user_lac>, and a negative value keeps
     * its minus sign.
     */
    public static String loginInfoXML(String imei, String imsi, int cellId,
                                      int lac, String countryId, String networkId) {
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"1001\">");
        data.append("<user_imei>").append(escapeXml(imei)).append("</user_imei>");
        data.append("<user_imsi>").append(escapeXml(imsi)).append("</user_imsi>");
        data.append("<user_cellid>").append(cellId).append("</user_cellid>");
        data.append("<user_lac>").append(lac).append("</user_lac>");
        // The OS field comes from Constants.DEFAULT_USER_OS, not a parameter, and is appended
        // without escapeXml, so it is written exactly as that constant holds it.
        data.append("<user_os>").append(Constants.DEFAULT_USER_OS).append("</user_os>");
        data.append("<user_countryid>").append(escapeXml(countryId))
                .append("</user_countryid>");
        data.append("<user_networkid>").append(escapeXml(networkId))
                .append("</user_networkid>");
        // No line break follows </request>, unlike most of the other builders here.
        data.append("</request>");
        return data.toString();
    }

    /**
     * Two numbers are wrapped in friendNumber and myNumber, in that order, each on its own CRLF
     * line. A number holding + or spaces passes through escapeXml unchanged, since only &, < and >
     * are replaced.
     */
    public static String callUXML(String friendNumber, String myNumber) {
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"8070\">").append("\r\n");
        data.append("<friendNumber>").append(escapeXml(friendNumber))
                .append("</friendNumber>").append("\r\n");
        data.append("<myNumber>").append(escapeXml(myNumber)).append("</myNumber>")
                .append("\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * Feedback text can hold any characters, so escaping matters most here: a content of 1<2 & 3>2
     * is sent as 1&lt;2 &amp; 3&gt;2. The root has no id attribute.
     */
    public static String submitFeedbackXML(String userid, String content) {
        StringBuffer data = new StringBuffer();
        data.append("<request>").append("\r\n");
        data.append("<user_id>").append(escapeXml(userid)).append("</user_id>").append(
                "\r\n");
        // Line breaks inside content are kept as they are. The CRLF after </content> is a separate
        // line end added by the builder, not part of the value.
        data.append("<content>").append(escapeXml(content)).append("</content>").append(
                "\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * All nine fields come from getters on user, so user must not be null or the first getter call
     * throws NullPointerException. Each getter result goes through escapeXml, which turns any type
     * into text with toString; a null result is written as the text null.
     */
    public static String saveUserXML(User user) {
        StringBuffer data = new StringBuffer();
        data.append("<request>").append("\r\n");
        // Fields are written in this fixed order, id first and mobile phone last. Elements carry
        // the user_ prefix, while the readers below look for unprefixed names such as nickname and
        // age.
        data.append("<user_id>").append(escapeXml(user.getId())).append("</user_id>")
                .append("\r\n");
        data.append("<user_nickname>").append(escapeXml(user.getNickName()))
                .append("</user_nickname>").append("\r\n");
        data.append("<user_sex>").append(escapeXml(user.getSex())).append("</user_sex>")
                .append("\r\n");
        data.append("<user_age>").append(escapeXml(user.getAge())).append("</user_age>")
                .append("\r\n");
        data.append("<user_livecity>").append(escapeXml(user.getLivecity())).append(
                "</user_livecity>").append("\r\n");
        data.append("<user_marry>").append(escapeXml(user.getMarry())).append(
                "</user_marry>").append("\r\n");
        data.append("<user_description>").append(escapeXml(user.getDescription())).append(
                "</user_description>").append("\r\n");
        data.append("<user_purpose>").append(escapeXml(user.getPurpose())).append(
                "</user_purpose>").append("\r\n");
        data.append("<user_mobilephone>").append(escapeXml(user.getPhoneNumber())).append(
                "</user_mobilephone>").append("\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * The parameter order (imsi, imei) differs from the element order, which writes user_imei
     * before user_imsi. Callers must pass values by position as declared, or the two fields are
     * swapped in the request. No user id is sent.
     */
    public static String saveSimpleUserXML(String nickeName, String userSex,
                                           String userMarry, String userPurpose, String imsi, String imei,
                                           String userOS, String devicetoken, String promotion, String userMobilephone) {
        StringBuffer data = new StringBuffer();
        data.append("<request>").append("\r\n");
        data.append("<user_nickname>").append(escapeXml(nickeName))
                .append("</user_nickname>").append("\r\n");
        data.append("<user_sex>").append(escapeXml(userSex)).append("</user_sex>").append(
                "\r\n");
        data.append("<user_marry>").append(escapeXml(userMarry)).append("</user_marry>")
                .append("\r\n");
        data.append("<user_purpose>").append(escapeXml(userPurpose))
                .append("</user_purpose>").append("\r\n");
        // imei is written ahead of imsi, even though imsi is the earlier parameter.
        data.append("<user_imei>").append(escapeXml(imei)).append("</user_imei>").append(
                "\r\n");
        data.append("<user_imsi>").append(escapeXml(imsi)).append("</user_imsi>").append(
                "\r\n");
        data.append("<user_os>").append(escapeXml(userOS)).append("</user_os>").append(
                "\r\n");
        // devicetoken and promotion have no user_ prefix, unlike the elements around them.
        data.append("<devicetoken>").append(escapeXml(devicetoken)).append(
                "</devicetoken>").append("\r\n");
        data.append("<promotion>").append(escapeXml(promotion)).append("</promotion>")
                .append("\r\n");
        data.append("<user_mobilephone>").append(escapeXml(userMobilephone)).append(
                "</user_mobilephone>").append("\r\n");
        // Like the other body-only builders, the request ends with CRLF after </request> and has
        // no id attribute or header.
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * Same single-field CRLF layout as getUserXML; only the id attribute differs. setNewXML,
     * setFavXML and logoutXML each send the value in their own userId element, so renaming the
     * element in one does not change the others.
     */
    public static String setNewXML(String userId) {
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"1004\">").append("\r\n");
        data.append("<userId>").append(escapeXml(userId)).append("</userId>")
                .append("\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * Identical to setNewXML apart from the id attribute value.
     */
    public static String setFavXML(String userId) {
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"1005\">").append("\r\n");
        data.append("<userId>").append(escapeXml(userId)).append("</userId>")
                .append("\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * The value is sent in an element named id, the only builder here that uses that name; it is
     * escaped like every other string field.
     */
    public static String lodeServer(String id) {
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"1011\">").append("\r\n");
        data.append("<id>").append(escapeXml(id)).append("</id>").append("\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * Different from logoutUserXML: this one uses an id attribute and CRLF lines, the other the
     * header, a tag attribute and a single newline.
     */
    public static String logoutXML(String userId) {
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"1010\">").append("\r\n");
        data.append("<userId>").append(escapeXml(userId)).append("</userId>")
                .append("\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * Returns the text of the root's direct result child, or the empty string if there is none. If
     * result appears more than once, the last one wins because each match overwrites res. Failures
     * are printed and the value read so far is returned, so "" stands both for a missing result
     * and for a failed parse.
     */
    public static String returnXML(InputStream is) {
        String res = "";
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();
            NodeList list = root.getChildNodes();
            int size = list.getLength();
            Node item = null;
            for (int i = 0; i < size; i++) {
                item = list.item(i);
                if ("result".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild()) && item.getFirstChild() != null) {
                        // The value is untrimmed, so whitespace inside the element reaches the
                        // caller.
                        res = item.getFirstChild().getNodeValue();
                    }
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Builds one User from the user elements found anywhere under the root. A new User is created
     * for each, so with several elements the returned object holds only the last one's fields;
     * with none the result is null. The children read here include both lxtnumber and yxnumber,
     * phoneNumber in camel case, photosmall1 to photosmall4, purpose and msgnum.
     */
    public static User getXmlLocalUser(InputStream is) {
        User user = null;
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            // getElementsByTagName walks all descendants in document order, not only direct
            // children, so a user element nested inside another element is also found.
            NodeList items = dom.getDocumentElement().getElementsByTagName(
                    "user");
            for (int i = 0; i < items.getLength(); i++) {
                // Reassigning user drops the previous object; no field is carried over from one
                // user element to the next.
                user = new User();
                Element dept = (Element) items.item(i);
                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    // Only element children are examined. Whitespace text, comments and other node
                    // types are skipped, so the cast to Element on the next line always matches
                    // the node type.
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;

                        if ("userid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                // userid is stored untrimmed, while most fields below are trimmed,
                                // so whitespace around the id stays in the value.
                                user.setId(child.getFirstChild().getNodeValue());

                            }

                        // Both lxtnumber and yxnumber go into setYxNumber. When a user element has
                        // both, the one appearing later in the document wins, because children are
                        // visited in order and each match overwrites the field.
                        if ("lxtnumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setYxNumber(child.getFirstChild()
                                        .getNodeValue());
                            }
                        if ("yxnumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setYxNumber(child.getFirstChild()
                                        .getNodeValue());
                            }

                        if ("nickname".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                // nickname is also untrimmed here, while password and the fields
                                // after it are trimmed.
                                user.setNickName(child.getFirstChild()
                                        .getNodeValue());
                            }
                        if ("password".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                // If the element's first child is itself an element, getNodeValue
                                // returns null and trim throws NullPointerException. The catch
                                // below then ends the method early, returning the user as far as
                                // it was filled.
                                user.setPassword(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("description".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setDescription(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        // age is kept as trimmed text through setAge; no number conversion happens
                        // in this method, so any text is accepted.
                        if ("age".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setAge(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("sex".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setSex(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("marry".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMarry(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("livecity".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLivecity(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        // The tag is phoneNumber in camel case; getXmlUserInfo reads phonenumber
                        // in lower case and getXmlUserList reads mobilephone for the same setter.
                        if ("phoneNumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhoneNumber(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        // The photo tags are numbered one higher than the setters: photosmall1
                        // fills PhotoSmall, photosmall2 PhotoSmall1, photosmall3 PhotoSmall2 and
                        // photosmall4 PhotoSmall3. Keep this offset when adding tags.
                        if ("photosmall1".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall2".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall1(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall3".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall2(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall4".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall3(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        // purpose is read here but not by getXmlUser, which otherwise reads almost
                        // the same set of tags.
                        if ("purpose".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPurpose(child.getFirstChild()
                                        .getNodeValue().trim());
                            }


                        // msgnum fills setUnMsgnum as trimmed text, with no numeric conversion, so
                        // a non-numeric value passes through unchanged.
                        if ("msgnum".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setUnMsgnum(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                    }
                }
            }
            // Returns null when no user element exists, and also when parsing fails before the
            // first User is created.
            return user;
        } catch (Exception e) {
            // After an exception partway through an element, the returned user may be a partly
            // filled object for the element being read.
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Reads one User from the root's direct children: the root itself is treated as the user
     * record, and nested user elements are not searched. The User is created before the loop, so
     * an empty root still gives a User with no fields set; null is returned only if builder
     * creation or parsing fails first.
     */
    public static User getXmlUser(InputStream is) {
        User user = null;
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();
            NodeList list = root.getChildNodes();
            int size = list.getLength();
            // Creating the User only after a successful parse is what separates the two outcomes:
            // null means the reply could not be parsed, and a blank User means it parsed but held
            // no known fields.
            user = new User();
            for (int i = 0; i < size; i++) {
                Node item = list.item(i);

                // Only the root's immediate children are checked, so whitespace text nodes fall
                // through every comparison without a type check.
                if ("userid".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setId(item.getFirstChild().getNodeValue());

                    }

                // Only yxnumber is read here; an lxtnumber child, which getXmlLocalUser also
                // accepts, is ignored.
                if ("yxnumber".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setYxNumber(item.getFirstChild().getNodeValue());
                    }

                if ("nickname".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setNickName(item.getFirstChild().getNodeValue());
                    }
                // password and every later field are trimmed; userid, yxnumber and nickname are
                // kept exactly as sent.
                if ("password".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setPassword(item.getFirstChild().getNodeValue()
                                .trim());
                    }
                if ("description".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setDescription(item.getFirstChild().getNodeValue()
                                .trim());
                    }
                if ("age".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setAge(item.getFirstChild().getNodeValue().trim());
                    }
                if ("sex".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setSex(item.getFirstChild().getNodeValue().trim());
                    }
                if ("marry".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setMarry(item.getFirstChild().getNodeValue()
                                .trim());
                    }
                if ("livecity".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setLivecity(item.getFirstChild().getNodeValue()
                                .trim());
                    }
                if ("phoneNumber".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setPhoneNumber(item.getFirstChild().getNodeValue()
                                .trim());
                    }
                // photosmall1 to photosmall4 fill PhotoSmall through PhotoSmall3 with the same
                // one-off offset as getXmlLocalUser. purpose and msgnum are not read by this
                // method.
                if ("photosmall1".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setPhotoSmall(item.getFirstChild().getNodeValue()
                                .trim());
                    }

                if ("photosmall2".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setPhotoSmall1(item.getFirstChild()
                                .getNodeValue().trim());
                    }

                if ("photosmall3".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setPhotoSmall2(item.getFirstChild()
                                .getNodeValue().trim());
                    }

                if ("photosmall4".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        user.setPhotoSmall3(item.getFirstChild()
                                .getNodeValue().trim());
                    }

            }
            // Returns the filled User. If the same tag appears twice among the root's children,
            // the later one's value is the one kept.
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Collects the text of the root's sipserver, sipport, stunserver and stunport children into a
     * raw List. Values are appended in document order, not in the order of the checks, so a reply
     * listing sipport before sipserver gives [port, server]. A missing or empty element adds
     * nothing and shifts later values to lower indexes, so callers reading by position need all
     * four present in the expected order.
     */
    public static List returnSip(InputStream is) {
        List vList = new ArrayList();
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();
            NodeList list = root.getChildNodes();
            int size = list.getLength();
            Node item = null;
            for (int i = 0; i < size; i++) {
                item = list.item(i);
                if ("sipserver".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        // A repeated element adds another entry, so the list can hold more than
                        // four items.
                        vList.add(item.getFirstChild().getNodeValue());
                    }
                if ("sipport".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        vList.add(item.getFirstChild().getNodeValue());
                    }
                if ("stunserver".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        vList.add(item.getFirstChild().getNodeValue());
                    }
                if ("stunport".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        vList.add(item.getFirstChild().getNodeValue());
                    }

            }
            // On failure the list holds whatever was appended before the exception; it is never
            // null.
            return vList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vList;
    }

    /**
     * 用户列表
     */
    public static List<User> getXmlUserList(InputStream is) {
        // Turns each user element into a User and returns them in document order; an empty or
        // failed reply gives an empty list, never null. This reader takes the id from an attribute
        // and uses camel-case photo tags (photoBig, photoSmall1 and so on) that the other user
        // readers do not recognise.
        List<User> list = new ArrayList();
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            NodeList items = dom.getDocumentElement().getElementsByTagName(
                    "user");
            for (int i = 0; i < items.getLength(); i++) {
                User user = new User();
                Element dept = (Element) items.item(i);
                // getAttribute returns the empty string when the attribute is absent, so a user
                // without an id attribute gets "" rather than null. A userid child element, read
                // by other methods, is not consulted here.
                user.setId(dept.getAttribute("id"));
                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;

                        // lxtnumber is the only number tag read here; a yxnumber child is ignored
                        // by this method.
                        if ("lxtnumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setYxNumber(child.getFirstChild()
                                        .getNodeValue());
                            }

                        // Here nickname is trimmed, unlike in getXmlLocalUser and getXmlUser,
                        // which keep it as sent.
                        if ("nickname".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setNickName(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("password".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPassword(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("description".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setDescription(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("age".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setAge(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("sex".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setSex(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("marry".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMarry(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("livecity".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLivecity(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        // iscalled, onlinedate and online are stored as trimmed strings; no
                        // boolean or date parsing takes place.
                        if ("iscalled".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setIsCalled(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("onlinedate".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setOnlineDate(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("online".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setOnline(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("location".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLocation(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("location".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLocation(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        // mobilephone fills setPhoneNumber, while getXmlLocalUser and getXmlUser
                        // read phoneNumber for the same setter.
                        if ("mobilephone".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhoneNumber(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        // These tags are camel case. photoBig and photoSmall fill PhotoBig and
                        // PhotoSmall, then photoBig1 to photoBig3 and photoSmall1 to photoSmall3
                        // fill the setters with the same suffix. There is no offset, unlike the
                        // lower-case photosmallN and photobigN tags elsewhere.
                        if ("photoBig".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("photoSmall".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photoBig1".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig1(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("photoSmall1".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall1(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("photoBig2".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig2(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("photoSmall2".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall2(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("photoBig3".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig3(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("photoSmall3".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall3(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                    }
                }
                // Every user element produces one list entry, even one with no recognised
                // children, in which case only the id from the attribute is set.
                list.add(user);
            }
            // The stream is closed only when everything above succeeds. If an exception occurs,
            // control skips this line and the stream is left for the caller to close.
            is.close();
            return list;
        } catch (Exception e) {
            // After a failure the list holds the users completed before it; the user being read
            // when the exception hit is not added.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 声音照片列表
     */
    public static HashMap getXmlVoiceList(InputStream is) {
        // Returns a raw HashMap with two keys: page, the text of the root's direct page child or
        // null, and user, a List of MessageBean built from every user element. page is always
        // present. user is present only when at least one user element exists, so callers must
        // handle a missing key.
        HashMap map = new HashMap();
        String res = null;
        List<MessageBean> list = new ArrayList();
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();
            NodeList nodelist = root.getChildNodes();
            int size = nodelist.getLength();
            for (int i = 0; i < size; i++) {
                Node item = nodelist.item(i);
                if ("page".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        // With several page children the last one wins; the value is untrimmed.
                        res = item.getFirstChild().getNodeValue();
                    }
            }
            map.put("page", res);

            // This lookup searches all descendants, while the page scan above looked only at
            // direct children.
            NodeList items = root
                    .getElementsByTagName("user");
            for (int i = 0; i < items.getLength(); i++) {
                MessageBean mBean = new MessageBean();
                Element dept = (Element) items.item(i);
                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;
                        if ("userid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                // userid is kept untrimmed; every other field of the bean below is
                                // trimmed.
                                mBean
                                        .setUserId(child.getFirstChild()
                                                .getNodeValue());
                            }
                        if ("nickname".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                mBean
                                        .setNickName(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("content".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                mBean
                                        .setContent(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("yxnumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                mBean
                                        .setYxnumber(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        // head fills setUrl and location fills setVoiceLocaton, so the bean's
                        // field names do not follow the tag names.
                        if ("head".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                mBean.setUrl(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        // msgtime is stored as trimmed text; no date parsing happens here.
                        if ("msgtime".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                mBean
                                        .setMsgTime(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("sex".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                mBean.setSex(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("location".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                mBean.setVoiceLocaton(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                    }
                }
                // Each user element yields one bean, even when none of its children matched.
                list.add(mBean);
                // The put after each addition stores the same list object every time, so the final
                // map holds one list with all beans. The key first appears with the first user
                // element.
                map.put("user", list);
            }
            // Closed only on the success path, as in the other list readers.
            is.close();
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 同一页面显示用户列表、个人信息、sip信息
     */
    public static HashMap getXmlAll(InputStream is) {
        // Gathers several sections of one reply into a raw HashMap: page and result from the
        // root's direct children, sip values from every sip element, a User for the last myself
        // element, and a List of User from every user element. page and result are always present,
        // possibly null. sip, myself and user appear only when the reply has at least one matching
        // element. Each section reads the same parsed tree in turn.
        HashMap map = new HashMap();
        String res = null;
        List<User> userList = new ArrayList();
        List sipList = new ArrayList();
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();
            NodeList nodelist = root.getChildNodes();
            int size = nodelist.getLength();
            for (int i = 0; i < size; i++) {
                Node item = nodelist.item(i);
                if ("page".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        res = item.getFirstChild().getNodeValue();
                    }
            }
            // page is put even when no page child exists, so the key is present with a null value.
            map.put("page", res);

            // res is reset so that a reply without a result element stores null under result
            // instead of repeating the page value. Without this line, the two keys would share a
            // value whenever result is missing.
            res = null;
            // A second pass over the same child list. size was taken once and the tree is not
            // changed, so the count still holds.
            for (int i = 0; i < size; i++) {
                Node item = nodelist.item(i);
                if ("result".equals(item.getNodeName())) {
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        res = item.getFirstChild().getNodeValue();
                    }
                }
            }
            map.put("result", res);

            // 所有 sip 节点的值都追加到同一个列表
            NodeList sipitems = root
                    .getElementsByTagName("sip");
            // Values go in child order, across sip elements in document order. Example: two sip
            // elements, each with a server and a port, give [server1, port1, server2, port2].
            for (int i = 0; i < sipitems.getLength(); i++) {

                Element dept = (Element) sipitems.item(i);
                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;
                        if ("sipserver".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                sipList.add(child.getFirstChild().getNodeValue());
                            }
                        if ("sipport".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                sipList.add(child.getFirstChild().getNodeValue());
                            }
                        if ("stunserver".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                sipList.add(child.getFirstChild().getNodeValue());
                            }
                        if ("stunport".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                sipList.add(child.getFirstChild().getNodeValue());
                            }
                    }
                }
                // The put repeats once per sip element with the same list object. When no sip
                // element exists, the key is never added.
                map.put("sip", sipList);
            }

            // Each myself element builds a fresh User and overwrites the myself key, so the map
            // ends with the last one. Its children use the same tags as getXmlLocalUser, including
            // both lxtnumber and yxnumber, where the later one in the document wins.
            NodeList useritems = root.getElementsByTagName("myself");
            for (int i = 0; i < useritems.getLength(); i++) {
                User user = new User();
                Element dept = (Element) useritems.item(i);
                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;

                        if ("userid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setId(child.getFirstChild().getNodeValue());

                            }

                        if ("lxtnumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setYxNumber(child.getFirstChild()
                                        .getNodeValue());
                            }
                        if ("yxnumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setYxNumber(child.getFirstChild()
                                        .getNodeValue());
                            }

                        // nickname is untrimmed for myself but trimmed for the user entries below.
                        if ("nickname".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setNickName(child.getFirstChild()
                                        .getNodeValue());
                            }
                        if ("password".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPassword(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("description".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setDescription(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("age".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setAge(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("sex".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setSex(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("marry".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMarry(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("livecity".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLivecity(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("phoneNumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhoneNumber(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("photosmall1".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall2".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall1(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall3".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall2(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall4".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall3(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("purpose".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPurpose(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        // msgnum is read for myself only; the user list entries below do not look
                        // for it.
                        if ("msgnum".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setUnMsgnum(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                    }
                }
                // The put inside the loop means a reply with no myself element leaves the key
                // absent rather than mapped to null.
                map.put("myself", user);
            }

            // getElementsByTagName finds user elements at any depth, so a user element placed
            // inside myself or sip would also become a list entry.
            NodeList items = root
                    .getElementsByTagName("user");
            for (int i = 0; i < items.getLength(); i++) {
                User user = new User();
                Element dept = (Element) items.item(i);
                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;

                        if ("userid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setId(child.getFirstChild().getNodeValue());

                            }

                        if ("yxnumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setYxNumber(child.getFirstChild()
                                        .getNodeValue());
                            }

                        if ("nickname".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setNickName(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("description".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setDescription(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("age".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setAge(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("sex".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setSex(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("marry".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMarry(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        // online and location are read for list entries but not for myself; myself
                        // instead reads password, phoneNumber, msgnum and lxtnumber.
                        if ("online".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setOnline(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("location".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLocation(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall1".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall2".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall1(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("purpose".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPurpose(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("livecity".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLivecity(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall3".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall2(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall4".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall3(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        // The big photos use the same offset as the small ones: photobig1 fills
                        // PhotoBig, photobig2 PhotoBig1, photobig3 PhotoBig2 and photobig4
                        // PhotoBig3.
                        if ("photobig1".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photobig2".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig1(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photobig3".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig2(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photobig4".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig3(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        // identity, progress, perseverance, friends, momentum and style fill the
                        // six Medal setters as trimmed strings, with no conversion to numbers.
                        if ("identity".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalIdentity(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("progress".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalProgress(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("perseverance".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalPerseverance(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("friends".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalFriends(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("momentum".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalMomentum(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("style".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalStyle(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        // The num element fills setZiliao as trimmed text.
                        if ("num".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setZiliao(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                    }
                }

                // Each user element adds exactly one entry, in document order, whatever children
                // it has.
                userList.add(user);
                // The same list object is put again after each addition; the user key exists only
                // when at least one user element was read.
                map.put("user", userList);
            }
            // As in the other list readers, the stream is closed only when every section above
            // succeeds.
            is.close();
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 解析所有用户信息
     */
    public static HashMap getXmlAllUsers(InputStream is) {
        // Produces the page and user parts of getXmlAll on their own. page comes from the root's
        // direct children and is always present, possibly null. user is a List of User, present
        // only when at least one user element exists. The tags read per user match the user list
        // section of getXmlAll, including the medal fields and num.
        HashMap map = new HashMap();
        String res = null;
        List<User> list = new ArrayList();
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();
            NodeList nodelist = root.getChildNodes();
            int size = nodelist.getLength();
            for (int i = 0; i < size; i++) {
                Node item = nodelist.item(i);
                if ("page".equals(item.getNodeName()))
                    if (!"".equals(item.getFirstChild())
                            && item.getFirstChild() != null) {
                        res = item.getFirstChild().getNodeValue();
                    }
            }
            // Stored before any user is read, so the key exists even if parsing fails later in the
            // user loop.
            map.put("page", res);

            NodeList items = root
                    .getElementsByTagName("user");
            // User elements are taken from any depth in document order, so list positions follow
            // their order in the reply.
            for (int i = 0; i < items.getLength(); i++) {
                User user = new User();
                Element dept = (Element) items.item(i);
                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;

                        if ("userid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setId(child.getFirstChild().getNodeValue());

                            }

                        if ("yxnumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                // yxnumber is kept untrimmed, while nickname and the later fields
                                // are trimmed.
                                user.setYxNumber(child.getFirstChild()
                                        .getNodeValue());
                            }

                        if ("nickname".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setNickName(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("description".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setDescription(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("age".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setAge(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("sex".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setSex(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("marry".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMarry(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("online".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setOnline(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("location".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLocation(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        // photosmall1 to photosmall4 and photobig1 to photobig4 use the same
                        // one-off mapping to the setters as getXmlAll.
                        if ("photosmall1".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall2".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall1(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("purpose".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPurpose(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("livecity".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLivecity(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall3".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall2(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall4".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall3(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photobig1".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photobig2".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig1(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photobig3".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig2(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photobig4".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig3(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("identity".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalIdentity(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("progress".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalProgress(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("perseverance".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalPerseverance(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("friends".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalFriends(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("momentum".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalMomentum(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("style".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalStyle(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("num".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setZiliao(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                    }
                }
                // One User per element, added before the map is updated, so the map's list always
                // includes the user just read.
                list.add(user);
                map.put("user", list);
            }

            // Closed on the success path only; after an exception the stream is left open and the
            // map holds what was stored so far.
            is.close();

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * add friend
     */
    public static String addFriendXML(String userId, String friendId) {
        // A two-field CRLF request: userId first and friendId second, both escaped, under an id
        // attribute like the other id-based requests.
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"2001\">").append("\r\n");
        data.append("<userId>").append(escapeXml(userId)).append("</userId>")
                .append("\r\n");
        data.append("<friendId>").append(escapeXml(friendId)).append("</friendId>")
                .append("\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * 消息列表
     */
    public static List<MessageBean> getMsgXmlList(InputStream is) {
        // Builds one MessageBean per user element found anywhere under the root, in document
        // order. The list is never null: a reply without user elements, or one that fails to
        // parse, gives an empty list, and a failure midway keeps the beans completed so far.
        List<MessageBean> msgList = new ArrayList<MessageBean>();
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            NodeList items = dom.getDocumentElement().getElementsByTagName(
                    "user");
            for (int i = 0; i < items.getLength(); i++) {
                MessageBean msgBean = new MessageBean();
                Element dept = (Element) items.item(i);
                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;
                        if ("userid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                // userid is stored untrimmed, while every other field of the bean
                                // is trimmed.
                                msgBean
                                        .setUserId(child.getFirstChild()
                                                .getNodeValue());
                            }
                        if ("nickname".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setNickName(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        // count is stored as trimmed text through setCount; no number parsing
                        // happens here.
                        if ("count".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setCount(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("content".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setContent(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("msgtime".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setMsgTime(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("yxnumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setYxnumber(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        // photosmall1 goes to setPhotosmall1 on the message bean with no index
                        // offset, unlike in the User readers.
                        if ("photosmall1".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setPhotosmall1(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("sex".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean.setSex(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        // location fills setVoiceLocaton, the same mapping as in getXmlVoiceList.
                        if ("location".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean.setVoiceLocaton(child.getFirstChild()
                                        .getNodeValue().trim());
                            }


                    }

                }
                // Each user element yields one bean, even when none of its children matched.
                msgList.add(msgBean);
            }
            is.close();
            return msgList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgList;
    }

    /**
     * 未读消息列表
     */
    public static List getUnreadMsgXmlList(InputStream is) {
        // Walks user elements like getMsgXmlList, but reads the pair of tags used here: username
        // fills setNickName, and friendid and friendname fill the friend fields. It is declared as
        // a raw List, though it only ever holds MessageBean objects.
        List<MessageBean> msgList = new ArrayList<MessageBean>();
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            NodeList items = dom.getDocumentElement().getElementsByTagName(
                    "user");
            for (int i = 0; i < items.getLength(); i++) {
                MessageBean msgBean = new MessageBean();
                Element dept = (Element) items.item(i);
                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;
                        if ("userid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setUserId(child.getFirstChild()
                                                .getNodeValue());
                            }
                        // friendid is trimmed, while userid above is not.
                        if ("friendid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setFriendId(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        // The tag is username, not nickname; a nickname child is ignored by this
                        // reader.
                        if ("username".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setNickName(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("friendname".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setFriendName(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("content".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setContent(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("msgtime".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setMsgTime(child.getFirstChild()
                                                .getNodeValue().trim());
                            }

                    }

                }
                // Beans are added in document order; the list grows by one per user element.
                msgList.add(msgBean);
            }
            is.close();
            return msgList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgList;
    }

    /**
     * 获得联系人列表
     */
    public static List getContactsXmlList(InputStream is) {
        // Returns a raw List of HashMaps, one per user element. Each map always has fid, the id
        // attribute or "" when absent. It has contactsNumber only if a non-empty number child
        // exists, and with several number children the last one is kept.
        List contactsList = new ArrayList();

        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            NodeList items = dom.getDocumentElement().getElementsByTagName(
                    "user");
            for (int i = 0; i < items.getLength(); i++) {
                HashMap contactsMap = new HashMap();
                Element dept = (Element) items.item(i);
                contactsMap.put("fid", dept.getAttribute("id"));
                NodeList childs = dept.getChildNodes();

                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;

                        if ("number".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                contactsMap
                                        .put("contactsNumber", child
                                                .getFirstChild().getNodeValue());
                                // Prints each number to standard output as it is stored.
                                System.out.println("child.getFirstChild().getNodeValue()====="
                                        + child.getFirstChild().getNodeValue());
                            }
                    }

                }
                // A user element without a number child still adds a map, holding only fid.
                contactsList.add(contactsMap);
            }
            is.close();
            return contactsList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactsList;
    }

    /**
     * 发送获取消息列表XML
     */
    public static String setMsgListXML(String userId) {
        // Uses the lower-case userid element, like setMsgContentXML and setMsgXMLToServer.
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"3002\">").append("\r\n");
        data.append("<userid>").append(escapeXml(userId)).append("</userid>").append(
                "\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * Written without header, id attribute or any line break, so the request is one line with
     * nothing after </request>.
     */
    public static String setPhoneNumberListXML(String userId, String number) {
        StringBuffer data = new StringBuffer();
        data.append("<request>");
        data.append("<user_id>").append(escapeXml(userId)).append("</user_id>");
        data.append("<number>").append(escapeXml(number)).append("</number>");
        data.append("</request>");
        return data.toString();
    }

    /**
     * 消息内容列表
     */
    public static List<MessageBean> getMsgContentXmlList(InputStream is) {
        // Reads the same tags as getUnreadMsgXmlList, but the beans come from msg elements instead
        // of user elements. msg elements at any depth are included, in document order.
        List<MessageBean> msgList = new ArrayList<MessageBean>();
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            NodeList items = dom.getDocumentElement()
                    .getElementsByTagName("msg");
            for (int i = 0; i < items.getLength(); i++) {
                MessageBean msgBean = new MessageBean();
                Element dept = (Element) items.item(i);
                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;
                        if ("userid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setUserId(child.getFirstChild()
                                                .getNodeValue());
                            }

                        // username is stored untrimmed here, while getUnreadMsgXmlList trims the
                        // same tag.
                        if ("username".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean.setNickName(child.getFirstChild()
                                        .getNodeValue());
                            }
                        if ("friendid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setFriendId(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("friendname".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setFriendName(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("content".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setContent(child.getFirstChild()
                                                .getNodeValue().trim());
                            }
                        if ("msgtime".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                msgBean
                                        .setMsgTime(child.getFirstChild()
                                                .getNodeValue().trim());
                            }

                    }

                }
                // One bean per msg element, in the order the elements appear.
                msgList.add(msgBean);
            }
            is.close();
            return msgList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgList;
    }

    /**
     * 发送获取消息内容列表XML
     */
    public static String setMsgContentXML(String userId, String friendId,
                                          String status) {
        // Three fields, each on its own CRLF line. status is an escaped string, so whatever value
        // the caller holds is sent as given.
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"3003\">").append("\r\n");
        data.append("<userid>").append(escapeXml(userId)).append("</userid>").append(
                "\r\n");
        data.append("<friendid>").append(escapeXml(friendId)).append("</friendid>")
                .append("\r\n");
        data.append("<status>").append(escapeXml(status)).append("</status>").append("\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * 发送消息
     */
    public static String setMsgXMLToServer(String userId, String friendId,
                                           String content) {
        // The content element carries free text and is the field most likely to hold & or <;
        // escapeXml turns them into entities before they are appended.
        StringBuffer data = new StringBuffer();
        data.append("<request id=\"3001\">").append("\r\n");
        data.append("<userid>").append(escapeXml(userId)).append("</userid>").append(
                "\r\n");
        data.append("<friendid>").append(escapeXml(friendId)).append("</friendid>")
                .append("\r\n");
        data.append("<content>").append(escapeXml(content)).append("</content>").append(
                "\r\n");
        data.append("</request>").append("\r\n");
        return data.toString();
    }

    /**
     * 联系人和好友
     */
    public static HashMap getXmlFriendsUsers(InputStream is) {
        // Splits user elements into two lists by their type attribute: exactly 2 goes to friend,
        // and anything else, including a missing attribute, goes to contact. Both keys are put
        // after each element, so they appear together once any user element is read and both are
        // absent when there are none.
        HashMap map = new HashMap();
        List<User> friendList = new ArrayList<User>();
        List<User> contactList = new ArrayList<User>();
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            NodeList items = dom.getDocumentElement().getElementsByTagName(
                    "user");
            for (int i = 0; i < items.getLength(); i++) {
                User user = new User();
                Element dept = (Element) items.item(i);
                // getAttribute returns "" for a missing attribute, so only an explicit type="2"
                // selects this branch; values such as " 2" or "02" go to the contact list.
                if ("2".equals(dept.getAttribute("type"))) {
                    NodeList childs = dept.getChildNodes();
                    for (int j = 0; j < childs.getLength(); j++) {
                        Node node = childs.item(j);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element child = (Element) node;

                            if ("userid".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setId(child.getFirstChild()
                                            .getNodeValue());

                                }

                            if ("yxnumber".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setYxNumber(child.getFirstChild()
                                            .getNodeValue());
                                }

                            if ("nickname".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setNickName(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("description".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setDescription(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("age".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setAge(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("sex".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setSex(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("marry".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMarry(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("online".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setOnline(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("location".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setLocation(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photosmall1".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoSmall(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photosmall2".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoSmall1(child.getFirstChild()
                                            .getNodeValue().trim());
                                }


                            if ("purpose".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPurpose(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("livecity".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setLivecity(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photosmall3".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoSmall2(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photosmall4".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoSmall3(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photobig1".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoBig(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photobig2".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoBig1(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photobig3".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoBig2(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photobig4".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoBig3(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("identity".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalIdentity(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("progress".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalProgress(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("perseverance".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalPerseverance(child
                                            .getFirstChild().getNodeValue()
                                            .trim());
                                }

                            if ("friends".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalFriends(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("momentum".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalMomentum(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("style".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalStyle(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("num".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setZiliao(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                        }
                    }
                    // The User is built before the type test, so every user element ends up in
                    // exactly one of the two lists.
                    friendList.add(user);
                } else {
                    // This branch reads the same tags into the same setters as the friend branch;
                    // only the target list differs, so a tag added to one branch must also be
                    // added to the other.
                    NodeList childs = dept.getChildNodes();
                    for (int j = 0; j < childs.getLength(); j++) {
                        Node node = childs.item(j);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element child = (Element) node;

                            if ("userid".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setId(child.getFirstChild()
                                            .getNodeValue());

                                }

                            if ("yxnumber".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setYxNumber(child.getFirstChild()
                                            .getNodeValue());
                                }

                            if ("nickname".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setNickName(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("description".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setDescription(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("age".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setAge(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("sex".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setSex(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("marry".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMarry(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("online".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setOnline(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("location".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setLocation(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photosmall1".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoSmall(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photosmall2".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoSmall1(child.getFirstChild()
                                            .getNodeValue().trim());
                                }


                            if ("purpose".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPurpose(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                            if ("livecity".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setLivecity(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photosmall3".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoSmall2(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photosmall4".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoSmall3(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photobig1".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoBig(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photobig2".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoBig1(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photobig3".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoBig2(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("photobig4".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setPhotoBig3(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("identity".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalIdentity(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("progress".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalProgress(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("perseverance".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalPerseverance(child
                                            .getFirstChild().getNodeValue()
                                            .trim());
                                }

                            if ("friends".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalFriends(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("momentum".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalMomentum(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("style".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setMedalStyle(child.getFirstChild()
                                            .getNodeValue().trim());
                                }

                            if ("num".equals(child.getNodeName()))
                                if (!"".equals(child.getFirstChild())
                                        && child.getFirstChild() != null) {
                                    user.setZiliao(child.getFirstChild()
                                            .getNodeValue().trim());
                                }
                        }
                    }
                    contactList.add(user);
                }
                // Both lists are put again after every element, so the map always holds the
                // current list objects.
                map.put("friend", friendList);
                map.put("contact", contactList);
            }
            is.close();
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获得用户详细信息
     */
    public static User getXmlUserInfo(InputStream is) {
        // Reads the last user element under the root into a User, or returns null if there is
        // none. It differs from the other user readers in two ways: it reads a lower-case
        // phonenumber tag, and for description, livecity and the eight photo tags an empty element
        // sets an empty string instead of leaving the field unset.
        User user = null;

        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            NodeList items = dom.getDocumentElement().getElementsByTagName(
                    "user");
            for (int i = 0; i < items.getLength(); i++) {
                // A new User per element means the result reflects only the last user element in
                // document order.
                user = new User();
                Element dept = (Element) items.item(i);

                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;

                        if ("userid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setId(child.getFirstChild()
                                        .getNodeValue());

                            }

                        if ("yxnumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setYxNumber(child.getFirstChild()
                                        .getNodeValue());
                            }

                        if ("nickname".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                // nickname is stored untrimmed here, while password and most later
                                // fields are trimmed.
                                user.setNickName(child.getFirstChild()
                                        .getNodeValue());
                            }

                        if ("password".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPassword(child.getFirstChild()
                                        .getNodeValue().trim());

                            }
                        // An element that is present but empty, such as <description/>, has no
                        // first child, so the else branch stores "" here. When the element is
                        // absent entirely, the setter is not called at all.
                        if ("description".equals(child.getNodeName())) {
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setDescription(child.getFirstChild()
                                        .getNodeValue().trim());

                            } else {
                                user.setDescription("");
                            }

                        }
                        if ("age".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setAge(child.getFirstChild().getNodeValue()
                                        .trim());

                            }

                        if ("sex".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setSex(child.getFirstChild().getNodeValue()
                                        .trim());

                            }
                        if ("marry".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMarry(child.getFirstChild()
                                        .getNodeValue().trim());

                            }
                        // livecity follows the same rule: an empty element gives "", an absent one
                        // leaves the field untouched.
                        if ("livecity".equals(child.getNodeName())) {
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLivecity(child.getFirstChild()
                                        .getNodeValue().trim());

                            } else {
                                user.setLivecity("");
                            }
                        }
                        // phonenumber is all lower case here, so the phoneNumber tag read by
                        // getXmlUser and getXmlLocalUser does not match this reader.
                        if ("phonenumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhoneNumber(child.getFirstChild()
                                        .getNodeValue().trim());

                            }
                        // The same empty-to-"" rule applies; photosmall1 fills PhotoSmall with the
                        // usual one-off offset.
                        if ("photosmall1".equals(child.getNodeName())) {
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall(child.getFirstChild()
                                        .getNodeValue().trim());

                            } else {
                                user.setPhotoSmall("");
                            }
                        }

                        if ("photosmall2".equals(child.getNodeName())) {
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall1(child.getFirstChild()
                                        .getNodeValue().trim());

                            } else {
                                user.setPhotoSmall1("");
                            }
                        }

                        if ("photosmall3".equals(child.getNodeName())) {
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall2(child.getFirstChild()
                                        .getNodeValue().trim());

                            } else {
                                user.setPhotoSmall2("");
                            }

                        }

                        if ("photosmall4".equals(child.getNodeName())) {
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall3(child.getFirstChild()
                                        .getNodeValue().trim());

                            } else {
                                user.setPhotoSmall3("");
                            }

                        }
                        // photobig1 to photobig4 fill PhotoBig to PhotoBig3 with the same offset
                        // and the same empty-to-"" rule.
                        if ("photobig1".equals(child.getNodeName())) {
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig(child.getFirstChild()
                                        .getNodeValue().trim());

                            } else {
                                user.setPhotoBig("");
                            }
                        }

                        if ("photobig2".equals(child.getNodeName())) {
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig1(child.getFirstChild()
                                        .getNodeValue().trim());

                            } else {
                                user.setPhotoBig1("");
                            }
                        }

                        if ("photobig3".equals(child.getNodeName())) {
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig2(child.getFirstChild()
                                        .getNodeValue().trim());

                            } else {
                                user.setPhotoBig2("");
                            }
                        }

                        if ("photobig4".equals(child.getNodeName())) {
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig3(child.getFirstChild()
                                        .getNodeValue().trim());

                            } else {
                                user.setPhotoBig3("");
                            }
                        }
                        // purpose and the medal fields have no empty-string fallback; an empty
                        // element leaves them unset.
                        if ("purpose".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPurpose(child.getFirstChild()
                                        .getNodeValue().trim());

                            }
                        if ("identity".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalIdentity(child.getFirstChild()
                                        .getNodeValue().trim());

                            }
                        if ("progress".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalProgress(child.getFirstChild()
                                        .getNodeValue().trim());

                            }
                        if ("perseverance".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalPerseverance(child.getFirstChild()
                                        .getNodeValue().trim());

                            }
                        if ("friends".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalFriends(child.getFirstChild()
                                        .getNodeValue().trim());

                            }
                        if ("momentum".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalMomentum(child.getFirstChild()
                                        .getNodeValue().trim());

                            }
                        if ("style".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalStyle(child.getFirstChild()
                                        .getNodeValue().trim());

                            }
                        if ("num".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setZiliao(child.getFirstChild()
                                        .getNodeValue().trim());

                            }
                    }
                }
            }
            // Returns null when the reply holds no user element; callers must check before using
            // the result.
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 用户列表
     */
    public static List getXmlSerchUsers(InputStream is) {
        // Returns a List of User, one per user element anywhere under the root, reading the same
        // tags as the user entries of getXmlAllUsers but with no page value and no map. The list
        // is never null: a reply without user elements, or one that fails to parse, gives an empty
        // list.
        List<User> list = new ArrayList();
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            NodeList items = dom.getDocumentElement().getElementsByTagName(
                    "user");
            for (int i = 0; i < items.getLength(); i++) {
                User user = new User();
                Element dept = (Element) items.item(i);
                NodeList childs = dept.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node node = childs.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) node;

                        if ("userid".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setId(child.getFirstChild().getNodeValue());

                            }

                        if ("yxnumber".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setYxNumber(child.getFirstChild()
                                        .getNodeValue());
                            }

                        if ("nickname".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setNickName(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("description".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setDescription(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("age".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setAge(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("sex".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setSex(child.getFirstChild().getNodeValue()
                                        .trim());
                            }
                        if ("marry".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMarry(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("online".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setOnline(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("location".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLocation(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall1".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall2".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall1(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("purpose".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPurpose(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                        if ("livecity".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setLivecity(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall3".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall2(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photosmall4".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoSmall3(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photobig1".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photobig2".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig1(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photobig3".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig2(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("photobig4".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setPhotoBig3(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("identity".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalIdentity(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("progress".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalProgress(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("perseverance".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalPerseverance(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("friends".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalFriends(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("momentum".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalMomentum(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("style".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setMedalStyle(child.getFirstChild()
                                        .getNodeValue().trim());
                            }

                        if ("num".equals(child.getNodeName()))
                            if (!"".equals(child.getFirstChild())
                                    && child.getFirstChild() != null) {
                                user.setZiliao(child.getFirstChild()
                                        .getNodeValue().trim());
                            }
                    }
                }

                // Each user element adds one entry in document order, whether or not any of its
                // children matched.
                list.add(user);
            }

            // Closed only when parsing and every element succeed; after an exception the stream is
            // left for the caller.
            is.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

}
