package moral;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Follows the element path while an XmlPullParser walks a document and tells which registered tag
 * path the current event belongs to. A tag path is a chain of (name, namespace) pairs, parent
 * first, that must match the innermost elements of the current path.
 */
class CWSDXmlPullParsingTagsHandler {

    /** Value returned by handleEvent when no registered tag path matches. */
    static final int NO_TAG = -1;

    /**
     * A chain of tags, parent first.
     */
    static class CTagHandler {
        private final List mNames = new ArrayList();
        private final List mNamespaces = new ArrayList();

        private CTagHandler(String name, String namespace) {
            childHandler(name, namespace);
        }

        /**
         * Append a child tag to the chain.
         * @param name local name of the child element
         * @param namespace namespace URL of the child element
         * @return this chain
         */
        CTagHandler childHandler(String name, String namespace) {
            mNames.add(name);
            mNamespaces.add(namespace);
            return this;
        }

        private boolean matches(List names, List namespaces) {
            // The chain is lined up with the end of the path: chain [B, C] matches path [A, B, C]
            // at offset 1, but not [A, B, C, D].
            int offset = names.size() - mNames.size();
            if (offset < 0) {
                return false;
            }
            for (int i = 0; i < mNames.size(); i++) {
                // The chain's own entries call equals, so a null name or namespace in a chain
                // throws NullPointerException.
                if (!mNames.get(i).equals(names.get(offset + i))
                        || !mNamespaces.get(i).equals(namespaces.get(offset + i))) {
                    return false;
                }
            }
            return true;
        }
    }

    private final List mHandlers = new ArrayList();
    private final List mNames = new ArrayList();
    private final List mNamespaces = new ArrayList();

    /**
     * Create a tag chain beginning with the given element.
     * @param name local name of the element
     * @param namespace namespace URL of the element
     * @return tag chain
     */
    static CTagHandler tagHandler(String name, String namespace) {
        return new CTagHandler(name, namespace);
    }

    /**
     * Register a tag chain.
     * @param handler tag chain
     * @return id of the chain, returned by handleEvent while the parser is inside it
     */
    int add(CTagHandler handler) {
        mHandlers.add(handler);
        // The id is the chain's index in registration order, starting at 0.
        return mHandlers.size() - 1;
    }

    /**
     * Update the current element path with the parser's event and return the id of the first
     * registered chain that matches it. START_TAG and END_TAG are matched with their own element
     * as the innermost one; TEXT with the enclosing element.
     * @param event event type from the parser
     * @param parser parser positioned at the event
     * @return id of the matching chain, or NO_TAG
     */
    int handleEvent(int event, XmlPullParser parser) {
        // The element is pushed before matching, so a START_TAG matches with its own element as
        // the innermost one.
        if (event == XmlPullParser.START_TAG) {
            mNames.add(parser.getName());
            mNamespaces.add(parser.getNamespace());
        }
        int id = NO_TAG;
        // The first registered chain wins, so a longer chain must be added before a shorter chain
        // that ends the same way.
        for (int i = 0; i < mHandlers.size(); i++) {
            if (((CTagHandler) mHandlers.get(i)).matches(mNames, mNamespaces)) {
                id = i;
                break;
            }
        }
        // The element is popped after matching, so an END_TAG still matches its own element. The
        // isEmpty check keeps an unmatched end tag from throwing.
        if (event == XmlPullParser.END_TAG && !mNames.isEmpty()) {
            mNames.remove(mNames.size() - 1);
            mNamespaces.remove(mNamespaces.size() - 1);
        }
        return id;
    }
}
