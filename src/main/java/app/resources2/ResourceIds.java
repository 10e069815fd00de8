/*
 * Holds fixed tables of integer attribute ids, one int array per attribute group, plus int
 * constants that name positions inside those arrays, so code reading values back by position can
 * write listAttrIndex3 instead of a bare 3. The class has no methods or mutable state. A constant
 * only makes sense with the array sharing its prefix (list, main, grid and so on), and it matches
 * that array purely by position. Every non-empty array is in ascending numeric order, and
 * positions are counted in that order.
 */
package app.resources2;

/**
 * Styleable attribute id arrays, with the positions of their entries as index constants.
 */
public final class ResourceIds {
    /**
     * Each declaration line mixes constants for unrelated arrays, so their grouping by line means
     * nothing. Only some positions get a name: mainAttrIndex jumps from 3 to 7, for example. If an
     * id is inserted into or removed from an array, every later constant with that array's prefix
     * must shift with it, or reads land on the wrong entry.
     */
    public static final int compactAttrIndex2 = 2, extendedAttrIndex1 = 1, paddingAttrIndex3 = 3, motionAttrIndex12 = 12, contentAttrIndex23 = 23;
    public static final int compactAttrIndex3 = 3, extendedAttrIndex86 = 86, paddingAttrIndex4 = 4, motionAttrIndex13 = 13, contentAttrIndex24 = 24;
    public static final int compactAttrIndex4 = 4, extendedAttrIndex116 = 116, paddingAttrIndex5 = 5, motionAttrIndex14 = 14, contentAttrIndex25 = 25;
    public static final int compactAttrIndex5 = 5, extendedAttrIndex117 = 117, motionAttrIndex15 = 15, contentAttrIndex26 = 26;
    public static final int extendedAttrIndex118 = 118, dimensionAttrIndex0 = 0, motionAttrIndex16 = 16, contentAttrIndex27 = 27;
    public static final int extendedAttrIndex119 = 119, dimensionAttrIndex1 = 1, contentAttrIndex28 = 28;
    public static final int listAttrIndex0 = 0, extendedAttrIndex120 = 120, dimensionAttrIndex2 = 2, fadeAttrIndex0 = 0, contentAttrIndex29 = 29;
    public static final int listAttrIndex1 = 1, extendedAttrIndex121 = 121, dimensionAttrIndex3 = 3, fadeAttrIndex1 = 1;
    public static final int listAttrIndex2 = 2, extendedAttrIndex122 = 122, dimensionAttrIndex4 = 4, fadeAttrIndex2 = 2, iconAttrIndex0 = 0;
    public static final int listAttrIndex3 = 3, extendedAttrIndex123 = 123, dimensionAttrIndex5 = 5, fadeAttrIndex3 = 3, iconAttrIndex4 = 4;
    public static final int listAttrIndex4 = 4, extendedAttrIndex124 = 124, dimensionAttrIndex6 = 6, fadeAttrIndex4 = 4;
    public static final int listAttrIndex5 = 5, extendedAttrIndex125 = 125, dimensionAttrIndex7 = 7, badgeAttrIndex0 = 0;
    public static final int listAttrIndex6 = 6, extendedAttrIndex126 = 126, dimensionAttrIndex8 = 8, badgeAttrIndex1 = 1;
    public static final int listAttrIndex7 = 7, dimensionAttrIndex9 = 9, animationAttrIndex0 = 0, badgeAttrIndex2 = 2;
    public static final int singleAttrIndex0 = 0, dimensionAttrIndex10 = 10, animationAttrIndex1 = 1;
    public static final int dimensionAttrIndex11 = 11, animationAttrIndex2 = 2, colorAttrIndex0 = 0;
    public static final int pairAttrIndex1 = 1, quadAttrIndex0 = 0, dimensionAttrIndex12 = 12, animationAttrIndex3 = 3, colorAttrIndex1 = 1;
    public static final int pairAttrIndex2 = 2, quadAttrIndex1 = 1, dimensionAttrIndex13 = 13, animationAttrIndex4 = 4, colorAttrIndex2 = 2;
    public static final int pairAttrIndex3 = 3, quadAttrIndex2 = 2, dimensionAttrIndex14 = 14, animationAttrIndex5 = 5;
    public static final int quadAttrIndex3 = 3, dimensionAttrIndex15 = 15, animationAttrIndex6 = 6;
    public static final int tripleAttrIndex0 = 0, dimensionAttrIndex16 = 16, animationAttrIndex7 = 7;
    public static final int tripleAttrIndex1 = 1, borderAttrIndex0 = 0, dimensionAttrIndex17 = 17, animationAttrIndex8 = 8;
    public static final int tripleAttrIndex2 = 2, borderAttrIndex1 = 1, dimensionAttrIndex18 = 18, animationAttrIndex9 = 9;
    public static final int tripleAttrIndex3 = 3, borderAttrIndex2 = 2, dimensionAttrIndex19 = 19, animationAttrIndex10 = 10;
    public static final int borderAttrIndex3 = 3, dimensionAttrIndex20 = 20, animationAttrIndex11 = 11;
    public static final int textAttrIndex0 = 0, dimensionAttrIndex21 = 21, animationAttrIndex12 = 12;
    public static final int textAttrIndex1 = 1, cornerAttrIndex0 = 0, dimensionAttrIndex22 = 22, animationAttrIndex13 = 13;
    public static final int mainAttrIndex0 = 0, textAttrIndex2 = 2, cornerAttrIndex1 = 1, animationAttrIndex14 = 14;
    public static final int mainAttrIndex1 = 1, textAttrIndex3 = 3, cornerAttrIndex2 = 2, shadowAttrIndex1 = 1, animationAttrIndex15 = 15;
    public static final int mainAttrIndex2 = 2, textAttrIndex4 = 4, cornerAttrIndex3 = 3, shadowAttrIndex5 = 5;
    public static final int mainAttrIndex3 = 3, textAttrIndex5 = 5, cornerAttrIndex4 = 4, shadowAttrIndex7 = 7, contentAttrIndex0 = 0;
    public static final int mainAttrIndex7 = 7, textAttrIndex6 = 6, cornerAttrIndex5 = 5, shadowAttrIndex8 = 8, contentAttrIndex2 = 2;
    public static final int mainAttrIndex9 = 9, cornerAttrIndex6 = 6, contentAttrIndex3 = 3;
    public static final int mainAttrIndex10 = 10, gridAttrIndex1 = 1, cornerAttrIndex7 = 7, gravityAttrIndex0 = 0, contentAttrIndex4 = 4;
    public static final int mainAttrIndex12 = 12, gridAttrIndex2 = 2, gravityAttrIndex2 = 2, contentAttrIndex5 = 5;
    public static final int mainAttrIndex13 = 13, gridAttrIndex3 = 3, layoutAttrIndex0 = 0, contentAttrIndex6 = 6;
    public static final int mainAttrIndex14 = 14, gridAttrIndex4 = 4, layoutAttrIndex1 = 1, contentAttrIndex7 = 7;
    public static final int mainAttrIndex15 = 15, gridAttrIndex5 = 5, layoutAttrIndex2 = 2, offsetAttrIndex0 = 0, contentAttrIndex8 = 8;
    public static final int mainAttrIndex17 = 17, gridAttrIndex6 = 6, layoutAttrIndex3 = 3, offsetAttrIndex1 = 1, contentAttrIndex9 = 9;
    public static final int mainAttrIndex20 = 20, gridAttrIndex7 = 7, layoutAttrIndex4 = 4, contentAttrIndex10 = 10;
    public static final int mainAttrIndex22 = 22, gridAttrIndex8 = 8, layoutAttrIndex5 = 5, motionAttrIndex0 = 0, contentAttrIndex11 = 11;
    public static final int mainAttrIndex25 = 25, gridAttrIndex9 = 9, layoutAttrIndex6 = 6, motionAttrIndex1 = 1, contentAttrIndex12 = 12;
    public static final int mainAttrIndex26 = 26, gridAttrIndex10 = 10, layoutAttrIndex7 = 7, motionAttrIndex2 = 2, contentAttrIndex13 = 13;
    public static final int mainAttrIndex27 = 27, gridAttrIndex11 = 11, layoutAttrIndex8 = 8, motionAttrIndex3 = 3, contentAttrIndex14 = 14;
    public static final int mainAttrIndex28 = 28, gridAttrIndex12 = 12, motionAttrIndex4 = 4, contentAttrIndex15 = 15;
    public static final int gridAttrIndex13 = 13, motionAttrIndex5 = 5, contentAttrIndex16 = 16;
    public static final int fallbackAttrIndex0 = 0, gridAttrIndex14 = 14, spacingAttrIndex0 = 0, motionAttrIndex6 = 6, contentAttrIndex17 = 17;
    public static final int gridAttrIndex15 = 15, spacingAttrIndex1 = 1, motionAttrIndex7 = 7, contentAttrIndex18 = 18;
    public static final int themeAttrIndex0 = 0, gridAttrIndex18 = 18, motionAttrIndex8 = 8, contentAttrIndex19 = 19;
    public static final int gridAttrIndex19 = 19, paddingAttrIndex0 = 0, motionAttrIndex9 = 9, contentAttrIndex20 = 20;
    public static final int paddingAttrIndex1 = 1, motionAttrIndex10 = 10, contentAttrIndex21 = 21;
    public static final int compactAttrIndex0 = 0, extendedAttrIndex0 = 0, paddingAttrIndex2 = 2, motionAttrIndex11 = 11, contentAttrIndex22 = 22;

    /**
     * 29 entries, positions 0 to 28, with mainAttrIndex28 naming the last. For example,
     * mainAttrIndex22 picks 2130969277. That same value sits at fadeAttrIds[4] and
     * contentAttrIds[17], so a constant from one array can't stand in for another array's
     * position.
     */
    public static final int[] mainAttrIds = {
        2130968652, 2130968653, 2130968654, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825,
        2130968869, 2130968884, 2130968885, 2130968909, 2130968999, 2130969004, 2130969009, 2130969010, 2130969012,
        2130969030, 2130969040, 2130969162, 2130969229, 2130969277, 2130969283, 2130969284, 2130969391, 2130969394,
        2130969488, 2130969499
    };

    /**
     * A single entry, so fallbackAttrIndex0 is the only valid position. The value also opens
     * sizeAttrIds.
     */
    public static final int[] fallbackAttrIds = {
        16842931
    };

    public static final int[] themeAttrIds = {
        16843071
    };

    /**
     * Length zero with no index constants, so any indexed read throws
     * ArrayIndexOutOfBoundsException. Only the length or a loop over it is usable.
     */
    public static final int[] emptyAttrIds = {
    };

    /**
     * Six entries, whose first two equal mainAttrIds[0] and [1]. Constants exist for positions 0
     * and 2 to 5, but none for 1.
     */
    public static final int[] compactAttrIds = {
        2130968652, 2130968653, 2130968779, 2130968999, 2130969394, 2130969499
    };

    /**
     * No index constants are declared for this array, so any reader must use literal positions 0
     * or 1.
     */
    public static final int[] shortAttrIds = {
        2130968915, 2130969031
    };

    /**
     * Worked lookup: listAttrIndex3 is 3, and listAttrIds[3] is 2130969151. Constants 0 to 7 cover
     * all eight entries.
     */
    public static final int[] listAttrIds = {
        16842994, 2130968695, 2130968696, 2130969151, 2130969152, 2130969226, 2130969347, 2130969349
    };

    /**
     * Also empty, like emptyAttrIds, so the same out-of-bounds rule applies.
     */
    public static final int[] noAttrIds = {
    };

    /**
     * Four entries; pairAttrIndex1 to 3 name positions 1 to 3, and position 0 has no constant.
     */
    public static final int[] pairAttrIds = {
        16843033, 2130969375, 2130969486, 2130969487
    };

    public static final int[] tripleAttrIds = {
        16843074, 2130969483, 2130969484, 2130969485
    };

    /**
     * Seven entries, all named by textAttrIndex0 to 6. Its first value also opens gridAttrIds,
     * where position 0 has no constant.
     */
    public static final int[] textAttrIds = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };

    /**
     * 22 entries, positions 0 to 21. Constants cover 1 to 15, 18 and 19, leaving 0, 16, 17, 20 and
     * 21 unnamed.
     */
    public static final int[] gridAttrIds = {
        16842804, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968893, 2130968894, 2130968895,
        2130968896, 2130968898, 2130968899, 2130968900, 2130968901, 2130968910, 2130968948, 2130968975, 2130968984,
        2130969067, 2130969143, 2130969432, 2130969464
    };

    /**
     * 127 entries, so positions run 0 to 126. Constants name 0, 1, 86 and the unbroken tail 116 to
     * 126. For example, extendedAttrIndex86 reads 2130969255, the sixth value on the tenth row (9
     * × 9 = 81 entries come first).
     */
    public static final int[] extendedAttrIds = {
        16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
        2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594,
        2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
        2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968613, 2130968614,
        2130968615, 2130968616, 2130968617, 2130968645, 2130968673, 2130968688, 2130968689, 2130968690, 2130968691,
        2130968692, 2130968698, 2130968699, 2130968724, 2130968729, 2130968786, 2130968787, 2130968788, 2130968789,
        2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968797, 2130968833, 2130968881, 2130968882,
        2130968883, 2130968886, 2130968888, 2130968903, 2130968904, 2130968906, 2130968907, 2130968908, 2130969009,
        2130969025, 2130969147, 2130969148, 2130969149, 2130969150, 2130969153, 2130969154, 2130969155, 2130969156,
        2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969255, 2130969256, 2130969257, 2130969274,
        2130969279, 2130969293, 2130969295, 2130969296, 2130969297, 2130969334, 2130969335, 2130969336, 2130969337,
        2130969367, 2130969368, 2130969399, 2130969443, 2130969444, 2130969445, 2130969446, 2130969448, 2130969449,
        2130969450, 2130969451, 2130969459, 2130969460, 2130969501, 2130969502, 2130969503, 2130969504, 2130969556,
        2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969583, 2130969584,
        2130969585
    };

    /**
     * One entry, read through singleAttrIndex0.
     */
    public static final int[] singleAttrIds = {
        2130968619
    };

    /**
     * Four entries, with quadAttrIndex0 to 3 naming every position.
     */
    public static final int[] quadAttrIds = {
        16843016, 2130968721, 2130968722, 2130968723
    };

    public static final int[] borderAttrIds = {
        16843015, 2130968693, 2130968700, 2130968701
    };

    /**
     * Eight entries, all named by cornerAttrIndex0 to 7.
     */
    public static final int[] cornerAttrIds = {
        2130968641, 2130968642, 2130968657, 2130968785, 2130968897, 2130968994, 2130969366, 2130969478
    };

    /**
     * Nine entries, all named by layoutAttrIndex0 to 8.
     */
    public static final int[] layoutAttrIds = {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968885, 2130968887, 2130969188, 2130969343
    };

    /**
     * Four entries and no index constants. Its first value equals fallbackAttrIds[0].
     */
    public static final int[] sizeAttrIds = {
        16842931, 16842996, 16842997, 16843137
    };

    public static final int[] spacingAttrIds = {
        16843436, 16843437
    };

    /**
     * Six entries, all named by paddingAttrIndex0 to 5. The first five values also appear in
     * dimensionAttrIds at positions 1, 2, 4, 5 and 6, so the same id needs a different constant
     * there.
     */
    public static final int[] paddingAttrIds = {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };

    /**
     * 23 entries, positions 0 to 22, and dimensionAttrIndex0 to 22 name every one.
     */
    public static final int[] dimensionAttrIds = {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236,
        16843237, 16843375, 2130968591, 2130968611, 2130968612, 2130968621, 2130968819, 2130969018, 2130969019,
        2130969238, 2130969342, 2130969505
    };

    /**
     * Nine entries, but only positions 1, 5, 7 and 8 have shadowAttrIndex constants.
     */
    public static final int[] shadowAttrIds = {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969280, 2130969389
    };

    /**
     * Three entries; gravityAttrIndex0 and 2 exist, and position 1 is unnamed.
     */
    public static final int[] gravityAttrIds = {
        16843126, 16843465, 2130969248
    };

    public static final int[] strokeAttrIds = {
        2130969378
    };

    public static final int[] offsetAttrIds = {
        2130969250, 2130969253
    };

    /**
     * 17 entries, positions 0 to 16, all named by motionAttrIndex constants.
     */
    public static final int[] motionAttrIds = {
        16842970, 16843039, 16843296, 16843364, 2130968772, 2130968810, 2130968875, 2130968996, 2130969020, 2130969068,
        2130969290, 2130969291, 2130969332, 2130969333, 2130969390, 2130969395, 2130969562
    };

    /**
     * Five entries, all named by fadeAttrIndex0 to 4. The last value, 2130969277, equals
     * mainAttrIds[22].
     */
    public static final int[] fadeAttrIds = {
        16842930, 16843126, 16843131, 16843362, 2130969277
    };

    /**
     * 14 entries and no index constants, so any reader must rely on literal positions.
     */
    public static final int[] transitionAttrIds = {
        16843044, 16843045, 16843074, 2130969346, 2130969369, 2130969397, 2130969398, 2130969400, 2130969479, 2130969480,
        2130969481, 2130969511, 2130969512, 2130969513
    };

    /**
     * 16 entries, all named by animationAttrIndex0 to 15. Positions 12 to 15 hold the same four
     * values as gridAttrIds positions 15, 16, 18 and 19.
     */
    public static final int[] animationAttrIds = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692,
        16844165, 2130968975, 2130968984, 2130969432, 2130969464
    };

    /**
     * 30 entries, positions 0 to 29. Constants name 0 and 2 to 29, but not 1.
     */
    public static final int[] contentAttrIds = {
        16842927, 16843072, 2130968694, 2130968781, 2130968782, 2130968820, 2130968821, 2130968822, 2130968823,
        2130968824, 2130968825, 2130969162, 2130969163, 2130969171, 2130969189, 2130969227, 2130969228, 2130969277,
        2130969391, 2130969392, 2130969393, 2130969488, 2130969490, 2130969491, 2130969492, 2130969493, 2130969494,
        2130969495, 2130969497, 2130969498
    };

    /**
     * Five entries; only iconAttrIndex0 and 4 are declared.
     */
    public static final int[] iconAttrIds = {
        16842752, 16842970, 2130969251, 2130969252, 2130969477
    };

    /**
     * Three entries, all named by badgeAttrIndex0 to 2.
     */
    public static final int[] badgeAttrIds = {
        16842964, 2130968655, 2130968656
    };

    /**
     * Three entries, all named by colorAttrIndex0 to 2. Its first value also sits at
     * paddingAttrIds[1] and dimensionAttrIds[2].
     */
    public static final int[] colorAttrIds = {
        16842960, 16842994, 16842995
    };

}
