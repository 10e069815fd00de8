package app.ui;

/**
 * toString gives codes "QTY001" to "QTY006"; valueOf still expects the constant name.
 */
public enum QuestionType {
    SINGLECHOICE{
        @Override
        public String toString() {
            return "QTY001";
        }
    },
    MULTICHOICE{
        @Override
        public String toString() {
            return "QTY002";
        }
    },
    MATCHCOLUMN{
        @Override
        public String toString() {
            return "QTY003";
        }
    },
    BOOLEANCHOICE{
        @Override
        public String toString() {
            return "QTY004";
        }
    },
    FIB{
        @Override
        public String toString() {
            return "QTY005";
        }
    },
    ORDER{
        @Override
        public String toString() {
            return "QTY006";
        }
    };

}
