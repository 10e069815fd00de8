package app.ui;

/**
 * toString gives the speed factor as text, e.g. "1.25", which Float.parseFloat accepts.
 */
public enum PlaybackSpeed {
    DEFAULT{
        @Override
        public String toString() {
            return "1";
        }
    },
    MEDIUM{
        @Override
        public String toString() {
            return "1.25";
        }
    },
    FAST{
        @Override
        public String toString() {
            return "1.5";
        }
    }
}
