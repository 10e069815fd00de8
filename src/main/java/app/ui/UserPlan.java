package app.ui;

/**
 * toString codes do not follow declaration order: MTCLASSROOM gives "0".
 */
public enum UserPlan {
    PRIMIUM{
        @Override
        public String toString() {
            return "2";
        }
    },
    PRIMIUMPLUS{
        @Override
        public String toString() {
            return "3";
        }
    },
    MTCLASSROOM{
        @Override
        public String toString() {
            return "0";
        }

    }

}
