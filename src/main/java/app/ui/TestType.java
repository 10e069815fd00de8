package app.ui;

/**
 * toString text differs from name(); TESTOMANIA gives "Testtomania" exactly as written.
 */
public enum TestType {
    DYNAMICTEST {
        @Override
        public String toString() {
            return "DynamicTest";
        }
    },
    TESTOMANIA {
        @Override
        public String toString() {
            return "Testtomania";
        }
    },
    NORMAL {
        @Override
        public String toString() {
            return "Normal";
        }
    }
}
