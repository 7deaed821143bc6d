package moral;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP Envelope for WS-Discovery.
 */
class CWSDMessage {

    /**
     * GUID.
     */
    static final String HOST_UUID = UUID.randomUUID().toString();

    /**
     * These stay null if the document builder cannot be configured; later calls on this instance
     * would then throw NullPointerException.
     */
    private Document mDocument = null;
    private Element mEnvelopeElement = null;
    private Element mHeaderElement = null;
    private Element mBodyElement = null;
    /**
     * This records namespaces already declared, so each xmlns attribute is written on the Envelope
     * only once.
     */
    private final Set mNamespaces = new HashSet<>();

    /**
     * Create instance.
     */
    CWSDMessage() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            DocumentBuilder b = f.newDocumentBuilder();
            mDocument = b.newDocument();
            // Standalone is set so the transformer leaves the standalone attribute out of the XML
            // declaration.
            mDocument.setXmlStandalone(true);
            mDocument.setXmlVersion("1.0");
            {
                // The Envelope is created first so that namespaces used by later elements can be
                // declared on it.
                mEnvelopeElement = createElement(CWSDMessage$ENamespace.SOAP2, "Envelope");
                mDocument.appendChild(mEnvelopeElement);
                {
                    mHeaderElement = createElement(CWSDMessage$ENamespace.SOAP2, "Header");
                    mEnvelopeElement.appendChild(mHeaderElement);
                }
                {
                    mBodyElement = createElement(CWSDMessage$ENamespace.SOAP2, "Body");
                    mEnvelopeElement.appendChild(mBodyElement);
                }
            }

            Element messageId = createElement(CWSDMessage$ENamespace.WSA, "MessageID");
            // Each message gets a fresh random MessageID, while HOST_UUID stays fixed for the life
            // of the process.
            messageId.setTextContent("urn:uuid:" + UUID.randomUUID().toString());
            mHeaderElement.appendChild(messageId);
        } catch (ParserConfigurationException e) {
            CLog.e(e.getMessage(), e);
        }
    }

    /**
     * Append XML namespace definition.
     * @param namespace XML namespace
     */
    private void appendNamespace(CWSDMessage$ENamespace namespace) {
        // A namespace used before the Envelope exists is only recorded here and never declared;
        // this happens with SOAP2 while the Envelope itself is being created.
        if (!mNamespaces.contains(namespace) && mEnvelopeElement != null) {
            mEnvelopeElement.setAttribute("xmlns:" + namespace.prefix(), namespace.url());
        }
        mNamespaces.add(namespace);
    }

    /**
     * Append child element into body element.
     * @param element element to append
     * @return appended element
     */
    Node appendToBody(Node element) {
        return mBodyElement.appendChild(element);
    }

    /**
     * Create attribute with namespace.
     * @param namespace XML namespace
     * @param key key of attribute
     * @param value value of attribute
     * @return created attribute
     */
    Attr createAttribute(CWSDMessage$ENamespace namespace, String key, String value) {
        appendNamespace(namespace);

        Attr attr = mDocument.createAttributeNS(namespace.url(), key);
        attr.setPrefix(namespace.prefix());
        if (null != value) {
            attr.setValue(value);
        }
        return attr;
    }

    /**
     * Create text content.
     * @param namespace XML namespace
     * @param content content text
     * @return text content
     */
    String createContent(CWSDMessage$ENamespace namespace, String content) {
        appendNamespace(namespace);
        // The result is a QName-style string, for example "wsdp:Device", and is valid only because
        // the prefix is declared on the Envelope above.
        return namespace.prefix() + ":" + content;
    }

    /**
     * Create text content for a discovery type.
     * @param type discovery type
     * @return text content for the discovery type
     */
    String createDiscoveryTypeContent(CWSDMessage$EDiscoveryType type) {
        return createContent(type.namespace(), type.typeName());
    }

    /**
     * Create element with namespace.
     * @param namespace XML namespace
     * @param elementName element name
     * @return created element
     */
    Element createElement(CWSDMessage$ENamespace namespace, String elementName) {
        return createElement(namespace, elementName, null);
    }

    /**
     * Create element with namespace.
     * @param namespace XML namespace
     * @param elementName element name
     * @param value integer value
     * @return created element
     */
    Element createElement(CWSDMessage$ENamespace namespace, String elementName, int value) {
        return createElement(namespace, elementName, Integer.toString(value));
    }

    /**
     * Create element with namespace.
     * @param namespace XML namespace
     * @param elementName element name
     * @param textContent text content
     * @return created element
     */
    Element createElement(CWSDMessage$ENamespace namespace, String elementName, String textContent) {

        appendNamespace(namespace);

        Element element = mDocument.createElementNS(namespace.url(), elementName);
        element.setPrefix(namespace.prefix());
        if (null != textContent) {
            element.setTextContent(textContent);
        }
        return element;
    }

    /**
     * Set Action element.
     * @param namespace XML namespace
     * @param urlPath action name
     * @return this instance
     */
    CWSDMessage setAction(CWSDMessage$ENamespace namespace, String urlPath) {
        Element action = createElement(CWSDMessage$ENamespace.WSA, "Action");
        String url = namespace.url() + "/" + urlPath;
        action.setTextContent(url);
        mHeaderElement.appendChild(action);
        return this;
    }

    /**
     * Set From element.
     * @param address address to set
     * @return this instance
     */
    CWSDMessage setFrom(String address) {
        Element from = createElement(CWSDMessage$ENamespace.WSA, "From");
        {
            Element addressElement = createElement(CWSDMessage$ENamespace.WSA, "Address");
            addressElement.setTextContent(address);
            from.appendChild(addressElement);
        }
        mHeaderElement.appendChild(from);
        return this;
    }

    /**
     * Set ReplyTo element.
     * @param address address to set
     * @return this instance
     */
    CWSDMessage setReplyTo(String address) {
        Element replyTo = createElement(CWSDMessage$ENamespace.WSA, "ReplyTo");
        {
            Element addressElement = createElement(CWSDMessage$ENamespace.WSA, "Address");
            addressElement.setTextContent(address);
            replyTo.appendChild(addressElement);
        }
        mHeaderElement.appendChild(replyTo);
        return this;
    }

    /**
     * Set To element.
     * @param address value to set
     * @return this instance
     */
    CWSDMessage setTo(String address) {
        Element to = createElement(CWSDMessage$ENamespace.WSA, "To");
        to.setTextContent(address);
        mHeaderElement.appendChild(to);
        return this;
    }

    /**
     * Return XML message.
     * @return XML message
     */
    @Override
    public String toString() {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.METHOD, "xml");
            DOMSource domSource = new DOMSource(mDocument);
            StringWriter xmlWriter = new StringWriter();
            StreamResult result = new StreamResult(xmlWriter);
            t.transform(domSource, result);
            return xmlWriter.toString();
        } catch (TransformerConfigurationException e1) {
            CLog.e(e1.getMessage(), e1);
        } catch (TransformerException e1) {
            CLog.e(e1.getMessage(), e1);
        }
        // Callers receive null when serialization fails.
        return null;
    }
}
