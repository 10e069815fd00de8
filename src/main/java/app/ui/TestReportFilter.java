package app.ui;

/**
 * toString returns a numeric code, "1" to "8" in declaration order; use name() for the constant
 * name.
 */
public enum TestReportFilter {
    ALL{
        @Override
        public String toString() {
            return "1";
        }
    },
    ATTEMPTED{
        @Override
        public String toString() {
            return "2";
        }
    },
    UNATTEMPTED{
        @Override
        public String toString() {
            return "3";
        }
    },
    OBJECTIVE{
        @Override
        public String toString() {
            return "4";
        }
    },
    SUBJECTIVE{
        @Override
        public String toString() {
            return "5";
        }
    },
    LASTWEEK{
        @Override
        public String toString() {
            return "6";
        }
    },
    LASTMONTH{
        @Override
        public String toString() {
            return "7";
        }
    },
    CUSTOM{
        @Override
        public String toString() {
            return "8";
        }
    }

}
