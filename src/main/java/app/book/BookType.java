package app.book;

/**
 * How a book is laid out: sensor-driven, portrait, or landscape with one or two pages a spread.
 */
public enum BookType {
    DEFAULT, PORTRAIT, LANDSCAPE_ONE_PAGE, LANDSCAPE_TWO_PAGE
}
