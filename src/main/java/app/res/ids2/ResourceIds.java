/*
 * Holds a single integer resource identifier constant.
 */
package app.res.ids2;

public final class ResourceIds {
   public static final int resourceId = 2131298207;
}
