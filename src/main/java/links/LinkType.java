package links;

/**
 * Link annotation types that get an icon; compared by name with the annotation's type.
 */
public enum LinkType {
    AUDIO, VIDEO, WEB_ADDRESSES, HTML_WRAP, IMAGE, JUMP_TO_BOOK, GLOSSARY
}
