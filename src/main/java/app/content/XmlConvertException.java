package app.content;

/**
 * The text given to XmlToJsonConverter isn't well-formed XML.
 */
public class XmlConvertException extends Exception {

    public XmlConvertException(Throwable cause) {
        super(cause);
    }
}
