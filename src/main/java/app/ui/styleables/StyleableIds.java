/*
 * Keeps fixed lists of attribute ids as public static final int arrays, with no methods, so
 * callers read them directly by field name and index. Every array is strictly ascending, so no
 * value repeats within an array. Values come from two ranges, 16842752 to 16844359 and 2130968576
 * to 2130969587, and where an array mixes the two, all of the smaller ones come first. Many ids
 * recur across arrays, often at different indices. Some arrays are equal in content while being
 * distinct array objects, and five arrays are empty.
 */
package app.ui.styleables;

/**
 * Attribute id arrays of the app's styleable resources.
 */
public final class StyleableIds {
    /**
     * Holds 29 ids, all from the upper range, at indices 0 to 28. Inserting a value in the middle
     * shifts the index of every later entry. Five of these ids (2130968640, 2130968647,
     * 2130968985, 2130969418, 2130969528) also occur in attrIdsLayout. The run 2130968797 to
     * 2130968802 reappears in attrIdsUpper.
     */
    public static final int[] attrIdsAnimation = {
            2130968640,
            2130968647,
            2130968648,
            2130968797,
            2130968798,
            2130968799,
            2130968800,
            2130968801,
            2130968802,
            2130968843,
            2130968866,
            2130968867,
            2130968894,
            2130968985,
            2130968992,
            2130968998,
            2130968999,
            2130969002,
            2130969016,
            2130969038,
            2130969159,
            2130969258,
            2130969309,
            2130969316,
            2130969317,
            2130969415,
            2130969418,
            2130969518,
            2130969528
    };

    /**
     * Its single entry, 16842931, is also the first entry of attrIdsQuery and attrIdsCursor, but
     * each of these fields refers to its own array object.
     */
    public static final int[] attrIdsWindowFeature = {16842931};
    /**
     * Its one id, 16843071, also appears at index 0 of attrIdsButton and inside attrIdsMain,
     * attrIdsMargin, attrIdsOutline and attrIdsVisibleV.
     */
    public static final int[] attrIdsEnabled = {16843071};
    /**
     * Zero-length array, so a loop over it runs no iterations and reading index 0 throws
     * ArrayIndexOutOfBoundsException. emptyIdsS, emptyIdsU, emptyIdsV and emptyIdsW are also
     * empty, yet each {} initializer creates a separate object. So emptyIds == emptyIdsS is false
     * while Arrays.equals on the two is true.
     */
    public static final int[] emptyIds = {};
    /**
     * Six ascending ids. All but 2130968759 also occur in attrIdsAnimation, but at other
     * positions: 2130968985 is index 3 here and index 13 there. Indices therefore cannot be
     * carried from one array to the other.
     */
    public static final int[] attrIdsLayout = {
            2130968640,
            2130968647,
            2130968759,
            2130968985,
            2130969418,
            2130969528
    };
    /**
     * Two upper-range ids in ascending order, 2130968914 then 2130969023.
     */
    public static final int[] attrIdsAlert = {
            2130968914,
            2130969023
    };
    /**
     * Eight ids: one lower-range value, 16842994 at index 0, followed by seven upper-range ids.
     * 16842994 also occurs in attrIdsMinor and attrIdsCoreTextC.
     */
    public static final int[] attrIdsDrawer = {
            16842994,
            2130968697,
            2130968698,
            2130969148,
            2130969149,
            2130969254,
            2130969376,
            2130969379
    };
    /**
     * Six lower-range ids, with 16843156 to 16843158 consecutive. attrIdsGroupItem holds exactly
     * these six values in the same order.
     */
    public static final int[] attrIdsExpandable = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * Two lower-range ids. 16843161 at index 1 is also index 0 of attrIdsGroupBorder and the sole
     * entry of attrIdsHeader. 16842960 recurs in arrays such as attrIdsMain and attrIdsFrame.
     */
    public static final int[] attrIdsGroup = {
            16842960,
            16843161
    };
    /**
     * Four ids: 16843161 followed by the consecutive run 16843849, 16843850, 16843851.
     */
    public static final int[] attrIdsGroupBorder = {
            16843161,
            16843849,
            16843850,
            16843851
    };
    /**
     * Eight ids, three lower-range then five upper-range. 2130968894 at index 3 is the lone value
     * of attrIdsWidth. It also sits in attrIdsAnimation, attrIdsSpinner, attrIdsSwitch,
     * attrIdsXml, attrIdsAlpha, attrIdsInner, attrIdsStroke and attrIdsEdge.
     */
    public static final int[] attrIdsMenu = {
            16842964,
            16843919,
            16844096,
            2130968894,
            2130968915,
            2130969138,
            2130969139,
            2130969408
    };
    /**
     * Four upper-range ids with a gap at 2130969404, a value that attrIdsKnob holds instead.
     */
    public static final int[] attrIdsPanel = {
            2130969402,
            2130969403,
            2130969405,
            2130969406
    };
    public static final int[] attrIdsPair = {
            2130969135,
            2130969136
    };
    /**
     * Four ids, ascending across the two ranges: 16843033 first, then 2130969393, 2130969516 and
     * 2130969517.
     */
    public static final int[] attrIdsSlider = {
            16843033,
            2130969393,
            2130969516,
            2130969517
    };
    /**
     * Four ids. The first, 16843074, is also index 2 of attrIdsKeyline, and it is followed by the
     * consecutive run 2130969512 to 2130969514.
     */
    public static final int[] attrIdsToolbar = {
            16843074,
            2130969512,
            2130969513,
            2130969514
    };
    /**
     * Seven lower-range ids, with 16843117 to 16843120 forming a consecutive run. Index 0,
     * 16842804, also begins attrIdsCardView, attrIdsCompound, attrIdsNest, attrIdsRow and
     * attrIdsVisibleV.
     */
    public static final int[] attrIdsCardSpacing = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };
    /**
     * Twenty-one ids. They run 16842804, then 2130968634 to 2130968638, then eight ids from
     * 2130968877 to 2130968885 that skip 2130968881, then seven spread values. The last four
     * (2130968963, 2130968972, 2130969468, 2130969496) also end attrIdsOverlay. They sit at
     * indices 17 to 20 here and 12 to 15 there.
     */
    public static final int[] attrIdsCardView = {
            16842804,
            2130968634,
            2130968635,
            2130968636,
            2130968637,
            2130968638,
            2130968877,
            2130968878,
            2130968879,
            2130968880,
            2130968882,
            2130968883,
            2130968884,
            2130968885,
            2130968940,
            2130968963,
            2130968972,
            2130969062,
            2130969141,
            2130969468,
            2130969496
    };
    /**
     * The largest array here at 127 ids: two lower-range values, then upper-range ids mostly in
     * consecutive runs, from 2130968576 up to the run 2130969575 to 2130969584. The runs have
     * gaps, for instance 2130968589 and 2130968609 to 2130968611 are absent. Of those, 2130968589,
     * 2130968609 and 2130968611 appear in attrIdsPointer, and 2130968610 appears in attrIdsEdge.
     */
    public static final int[] attrIdsTheme = {
            16842839,
            16842926,
            2130968576,
            2130968577,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968612,
            2130968613,
            2130968614,
            2130968615,
            2130968616,
            2130968633,
            2130968673,
            2130968690,
            2130968691,
            2130968692,
            2130968693,
            2130968694,
            2130968700,
            2130968701,
            2130968713,
            2130968722,
            2130968767,
            2130968768,
            2130968769,
            2130968770,
            2130968771,
            2130968772,
            2130968773,
            2130968780,
            2130968781,
            2130968788,
            2130968813,
            2130968859,
            2130968860,
            2130968861,
            2130968868,
            2130968870,
            2130968888,
            2130968889,
            2130968891,
            2130968892,
            2130968893,
            2130968998,
            2130969013,
            2130969144,
            2130969145,
            2130969146,
            2130969147,
            2130969150,
            2130969151,
            2130969152,
            2130969153,
            2130969154,
            2130969155,
            2130969156,
            2130969157,
            2130969158,
            2130969281,
            2130969282,
            2130969283,
            2130969308,
            2130969310,
            2130969321,
            2130969323,
            2130969324,
            2130969325,
            2130969350,
            2130969356,
            2130969357,
            2130969358,
            2130969390,
            2130969391,
            2130969435,
            2130969479,
            2130969481,
            2130969482,
            2130969483,
            2130969485,
            2130969486,
            2130969487,
            2130969488,
            2130969491,
            2130969492,
            2130969531,
            2130969532,
            2130969533,
            2130969534,
            2130969566,
            2130969575,
            2130969576,
            2130969577,
            2130969578,
            2130969579,
            2130969580,
            2130969581,
            2130969582,
            2130969583,
            2130969584
    };
    /**
     * Another zero-length array, equal in content to emptyIds but a different object.
     */
    public static final int[] emptyIdsS = {};
    /**
     * Seven upper-range ids with no two consecutive, so adding an id between any pair moves the
     * index of everything after it.
     */
    public static final int[] attrIdsTab = {
            2130968641,
            2130968651,
            2130968653,
            2130969000,
            2130969192,
            2130969264,
            2130969565
    };
    /**
     * Nine ids: 16843065 first, then eight upper-range ids. 2130969541 at index 6 is also in
     * attrIdsAltTextB. That array holds the neighbouring 2130969542, 2130969543 and 2130969545,
     * but not this array's 2130969544 or 2130969546.
     */
    public static final int[] attrIdsSearch = {
            16843065,
            2130968990,
            2130969018,
            2130969230,
            2130969369,
            2130969371,
            2130969541,
            2130969544,
            2130969546
    };
    /**
     * Eleven ids. Indices 2 to 6 are the consecutive run 2130968926 to 2130968930. Indices 8 to 10
     * (2130969275, 2130969277, 2130969278) are exactly the three values of attrIdsRipple, in the
     * same order.
     */
    public static final int[] attrIdsSpinner = {
            2130968649,
            2130968894,
            2130968926,
            2130968927,
            2130968928,
            2130968929,
            2130968930,
            2130968993,
            2130969275,
            2130969277,
            2130969278
    };
    /**
     * Twelve ids whose first two, 2130968649 and 2130968894, match those of attrIdsSpinner. The
     * rest are spread between 2130969030 and 2130969228. Only 2130969035 to 2130969036 and
     * 2130969051 to 2130969053 are consecutive.
     */
    public static final int[] attrIdsSwitch = {
            2130968649,
            2130968894,
            2130969030,
            2130969033,
            2130969035,
            2130969036,
            2130969039,
            2130969051,
            2130969052,
            2130969053,
            2130969061,
            2130969228
    };
    /**
     * Thirteen ids. The run 2130968660 to 2130968668 skips 2130968665, which is the single value
     * of attrIdsBar. The last two, 2130969363 and 2130969366, are the pair held by attrIdsMotion.
     */
    public static final int[] attrIdsText = {
            16843840,
            2130968649,
            2130968660,
            2130968661,
            2130968662,
            2130968663,
            2130968664,
            2130968666,
            2130968667,
            2130968668,
            2130968978,
            2130969363,
            2130969366
    };
    /**
     * Single upper-range id, 2130968618, at index 0.
     */
    public static final int[] attrIdsTint = {2130968618};
    public static final int[] attrIdsBadge = {
            2130969320,
            2130969368
    };
    /**
     * Thirteen ids. It starts with 16843071 and 16843072, then 2130968704 to 2130968710 without
     * 2130968707. Then come five ids from 2130968803 to 2130968809 that leave out 2130968805 and
     * 2130968808. attrIdsCircle holds all seven values from 2130968803 to 2130968809.
     */
    public static final int[] attrIdsButton = {
            16843071,
            16843072,
            2130968704,
            2130968705,
            2130968706,
            2130968708,
            2130968709,
            2130968710,
            2130968803,
            2130968804,
            2130968806,
            2130968807,
            2130968809
    };
    /**
     * Forty-two ids: seven lower-range values at indices 0 to 6, then 35 upper-range ids in short
     * consecutive runs. Index 7 is the first upper-range entry, 2130968716. The list ends
     * 2130969363, 2130969366, 2130969373, 2130969493, 2130969497.
     */
    public static final int[] attrIdsCompound = {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968716,
            2130968717,
            2130968720,
            2130968721,
            2130968723,
            2130968724,
            2130968725,
            2130968727,
            2130968728,
            2130968729,
            2130968730,
            2130968731,
            2130968732,
            2130968733,
            2130968738,
            2130968739,
            2130968740,
            2130968742,
            2130968752,
            2130968753,
            2130968754,
            2130968755,
            2130968756,
            2130968757,
            2130968758,
            2130968906,
            2130968991,
            2130969003,
            2130969007,
            2130969332,
            2130969363,
            2130969366,
            2130969373,
            2130969493,
            2130969497
    };
    /**
     * Seven ids. The last three are 2130969359, 2130969380 and 2130969381. attrIdsJoin holds
     * 2130969359 and 2130969381 with 2130968714 in front.
     */
    public static final int[] attrIdsCheck = {
            2130968715,
            2130968734,
            2130968735,
            2130968736,
            2130969359,
            2130969380,
            2130969381
    };
    /**
     * Three consecutive ids, so index i holds 2130968670 + i; index 2 is 2130968672.
     */
    public static final int[] attrIdsColor = {
            2130968670,
            2130968671,
            2130968672
    };
    /**
     * Three ids: 2130969019, then 2130969021 and 2130969022. The skipped 2130969020 is the second
     * value of attrIdsDepth.
     */
    public static final int[] attrIdsDimen = {
            2130969019,
            2130969021,
            2130969022
    };
    /**
     * Two ids, 2130968748 and 2130968751. The values between them, 2130968749 and 2130968750,
     * begin attrIdsGravity and attrIdsOption.
     */
    public static final int[] attrIdsFont = {
            2130968748,
            2130968751
    };
    /**
     * Three ids. 2130969184 at index 1 is the sole value of attrIdsZLevel.
     */
    public static final int[] attrIdsGravity = {
            2130968749,
            2130969184,
            2130969360
    };
    /**
     * Seventeen ids, including the run 2130968917 to 2130968923 at indices 3 to 9. 2130969518 at
     * index 14 also appears in attrIdsAnimation and attrIdsUpper.
     */
    public static final int[] attrIdsImage = {
            2130968763,
            2130968764,
            2130968811,
            2130968917,
            2130968918,
            2130968919,
            2130968920,
            2130968921,
            2130968922,
            2130968923,
            2130969195,
            2130969343,
            2130969345,
            2130969409,
            2130969518,
            2130969519,
            2130969530
    };
    /**
     * Two consecutive ids, 2130969071 and 2130969072. The next value, 2130969073, starts the long
     * run shared by attrIdsMain, attrIdsMargin, attrIdsOutline and attrIdsAspect.
     */
    public static final int[] attrIdsInset = {
            2130969071,
            2130969072
    };
    /**
     * Five ids: three lower-range values ending at 16844359, the highest lower-range id in any
     * array here, then 2130968619 and 2130969058.
     */
    public static final int[] attrIdsKey = {
            16843173,
            16843551,
            16844359,
            2130968619,
            2130969058
    };
    /**
     * Four ids. 2130968702 at index 2 is also the first value of attrIdsLead and attrIdsMarker.
     */
    public static final int[] attrIdsLabel = {
            16843015,
            2130968695,
            2130968702,
            2130968703
    };
    /**
     * 109 ids: 27 lower-range values, then 82 upper-range ones, mostly in the runs 2130968943 to
     * 2130968961 (without 2130968956) and 2130969073 to 2130969123 (without 2130969115).
     * attrIdsOutline is this list plus 16843189, 16843190 and 2130968858, minus the final
     * 2130969567, giving 109 + 3 − 1 = 111 entries. Because the additions fall mid-list, matching
     * values sit at different indices: 16843551 is index 13 here but index 15 there.
     */
    public static final int[] attrIdsMain = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968623,
            2130968655,
            2130968656,
            2130968657,
            2130968712,
            2130968793,
            2130968876,
            2130968943,
            2130968944,
            2130968945,
            2130968946,
            2130968947,
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968954,
            2130968955,
            2130968957,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969077,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969123,
            2130969243,
            2130969244,
            2130969293,
            2130969302,
            2130969550,
            2130969552,
            2130969567
    };
    /**
     * Ninety ids that share most of attrIdsMain's upper-range runs but have a different
     * lower-range head. 16842965 to 16842969, 16843699 and 16843700 appear here and not in
     * attrIdsMain. It also adds 2130968790, 2130969064 and a final 2130969134.
     */
    public static final int[] attrIdsMargin = {
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843840,
            2130968655,
            2130968656,
            2130968657,
            2130968712,
            2130968790,
            2130968793,
            2130968943,
            2130968944,
            2130968945,
            2130968946,
            2130968947,
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968954,
            2130968955,
            2130968957,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130969064,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969077,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969123,
            2130969134
    };
    /**
     * Two upper-range ids, 2130968795 then 2130969306.
     */
    public static final int[] attrIdsOrder = {
            2130968795,
            2130969306
    };
    /**
     * 111 ids. 16843189 and 16843190 sit at indices 13 and 14, and 2130968858 falls between
     * 2130968793 and 2130968876. From index 13 on, every entry is therefore shifted by at least
     * two positions relative to the same value in attrIdsMain.
     */
    public static final int[] attrIdsOutline = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968623,
            2130968655,
            2130968656,
            2130968657,
            2130968712,
            2130968793,
            2130968858,
            2130968876,
            2130968943,
            2130968944,
            2130968945,
            2130968946,
            2130968947,
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968954,
            2130968955,
            2130968957,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969077,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969123,
            2130969243,
            2130969244,
            2130969293,
            2130969302,
            2130969550,
            2130969552
    };
    /**
     * Two upper-range ids, 2130969057 then 2130969407.
     */
    public static final int[] attrIdsPadding = {
            2130969057,
            2130969407
    };
    /**
     * Seven ids: 16842931 first, then six upper-range ids. Among them is 2130969115, the value
     * left out of the 2130969073 to 2130969123 run in attrIdsMain, attrIdsMargin, attrIdsOutline
     * and attrIdsAspect.
     */
    public static final int[] attrIdsQuery = {
            16842931,
            2130969067,
            2130969068,
            2130969070,
            2130969115,
            2130969125,
            2130969126
    };
    /**
     * Eight ascending upper-range ids; only 2130968826 and 2130968827 are consecutive.
     */
    public static final int[] attrIdsRecord = {
            2130968810,
            2130968826,
            2130968827,
            2130968872,
            2130969295,
            2130969341,
            2130969361,
            2130969557
    };
    /**
     * Five upper-range ids, the first two of which, 2130968630 and 2130968631, are consecutive.
     */
    public static final int[] attrIdsScroll = {
            2130968630,
            2130968631,
            2130968941,
            2130968981,
            2130969014
    };
    /**
     * Nine ids: 2130968632, then 2130968837 to 2130968845 with 2130968843 left out. That skipped
     * value appears in attrIdsAnimation.
     */
    public static final int[] attrIdsTarget = {
            2130968632,
            2130968837,
            2130968838,
            2130968839,
            2130968840,
            2130968841,
            2130968842,
            2130968844,
            2130968845
    };
    /**
     * Single upper-range id, 2130969377.
     */
    public static final int[] attrIdsUnit = {2130969377};
    /**
     * Eight ids. 2130968881 at index 4 is the value missing from attrIdsCardView's run 2130968877
     * to 2130968885.
     */
    public static final int[] attrIdsView = {
            2130968628,
            2130968629,
            2130968654,
            2130968766,
            2130968881,
            2130968977,
            2130969389,
            2130969500
    };
    /**
     * Single-entry array holding 2130968894, the same id found at index 3 of attrIdsMenu and index
     * 1 of attrIdsSpinner and attrIdsSwitch.
     */
    public static final int[] attrIdsWidth = {2130968894};
    /**
     * Six ids. Index 1 is 2130968894. 2130968991 and 2130969373 at indices 3 and 4 also occur in
     * attrIdsCompound and attrIdsAlpha.
     */
    public static final int[] attrIdsXml = {
            2130968762,
            2130968894,
            2130968924,
            2130968991,
            2130969373,
            2130969378
    };
    /**
     * Two consecutive ids. Index 0, 2130968658, is also the whole content of attrIdsBorder.
     */
    public static final int[] attrIdsYield = {
            2130968658,
            2130968659
    };
    /**
     * Two consecutive upper-range ids, 2130969286 and 2130969287.
     */
    public static final int[] attrIdsZoom = {
            2130969286,
            2130969287
    };
    /**
     * Seventeen ids, opening with 16842766, the only lower-range value. 2130968649 and 2130968650
     * at indices 1 and 2 also follow the lower-range head of attrIdsAltTextC. The list ends with
     * 2130969559.
     */
    public static final int[] attrIdsAlpha = {
            16842766,
            2130968649,
            2130968650,
            2130968669,
            2130968894,
            2130968906,
            2130968931,
            2130968932,
            2130968991,
            2130969001,
            2130969194,
            2130969315,
            2130969332,
            2130969363,
            2130969366,
            2130969373,
            2130969559
    };
    public static final int[] attrIdsBorder = {2130968658};
    public static final int[] attrIdsDivider = {
            2130969047,
            2130969142
    };
    /**
     * Seven consecutive ids, so index i holds 2130968964 + i for i from 0 to 6; index 6 is
     * 2130968970.
     */
    public static final int[] attrIdsDelay = {
            2130968964,
            2130968965,
            2130968966,
            2130968967,
            2130968968,
            2130968969,
            2130968970
    };
    /**
     * Ten ids: five lower-range (16844082, 16844083, 16844095, 16844143, 16844144), then five
     * upper-range. 2130968972 at index 7 is also in attrIdsCardView and attrIdsOverlay.
     */
    public static final int[] attrIdsEnd = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130968962,
            2130968971,
            2130968972,
            2130968973,
            2130969558
    };
    /**
     * Three ids: 16843017 and 16843264 from the lower range, then 2130968974.
     */
    public static final int[] attrIdsFocus = {
            16843017,
            16843264,
            2130968974
    };
    /**
     * Three lower-range ids. attrIdsHint is this list without the middle value 16842960, so index
     * 1 holds 16842960 here but 16842961 there.
     */
    public static final int[] attrIdsGrid = {
            16842755,
            16842960,
            16842961
    };
    public static final int[] attrIdsHint = {
            16842755,
            16842961
    };
    public static final int[] attrIdsIcon = {
            2130968979,
            2130969029
    };
    public static final int[] attrIdsJump = {2130968976};
    /**
     * Six ids: the consecutive 2130968851 to 2130968853, then 2130969346, 2130969349 and
     * 2130969362.
     */
    public static final int[] attrIdsJustify = {
            2130968851,
            2130968852,
            2130968853,
            2130969346,
            2130969349,
            2130969362
    };
    public static final int[] attrIdsKeyboard = {2130968617};
    public static final int[] attrIdsLine = {
            2130969351,
            2130969354
    };
    /**
     * Twelve lower-range ids. They fall in two groups: 16843165 to 16843172 without 16843167 and
     * 16843168, and 16844048 to 16844051. 16843265 and 16843275 sit between the two groups.
     */
    public static final int[] attrIdsNav = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    /**
     * Two lower-range ids. 16843173 is also index 0 of attrIdsKey.
     */
    public static final int[] attrIdsOffset = {
            16843173,
            16844052
    };
    /**
     * Six upper-range ids ending with the consecutive 2130969561 to 2130969563.
     */
    public static final int[] attrIdsPopup = {
            2130969025,
            2130969387,
            2130969529,
            2130969561,
            2130969562,
            2130969563
    };
    /**
     * Nine ids. The consecutive 2130969333 to 2130969335 sit at indices 5 to 7, and 2130969569 is
     * last.
     */
    public static final int[] attrIdsRadius = {
            2130968622,
            2130968689,
            2130968812,
            2130968834,
            2130969273,
            2130969333,
            2130969334,
            2130969335,
            2130969569
    };
    /**
     * Three ids, the same values in the same order as indices 8 to 10 of attrIdsSpinner.
     */
    public static final int[] attrIdsRipple = {
            2130969275,
            2130969277,
            2130969278
    };
    /**
     * Eighteen ids. Dropping index 0 (16843551) and the last six leaves 16843552 to 16843560,
     * 16843770 and 16843840, exactly attrIdsWindowX. The six upper-range values are 2130968836,
     * 2130968975, 2130969243, 2130969245, 2130969550 and 2130969552. Those six also appear in
     * attrIdsTrack and attrIdsWrap.
     */
    public static final int[] attrIdsShadow = {
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968836,
            2130968975,
            2130969243,
            2130969245,
            2130969550,
            2130969552
    };
    /**
     * Twenty ids. The lower-range part is 16843551, 16843554 to 16843560 (no 16843552 or
     * 16843553), 16843770 and 16843840. Then come the six upper-range ids of attrIdsShadow, then
     * 2130969571 to 2130969574. attrIdsWrap matches it in the first 16 positions and ends with
     * 2130969570 to 2130969573 instead, so index 16 holds 2130969571 here and 2130969570 there.
     */
    public static final int[] attrIdsTrack = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968836,
            2130968975,
            2130969243,
            2130969245,
            2130969550,
            2130969552,
            2130969571,
            2130969572,
            2130969573,
            2130969574
    };
    /**
     * This and the next two fields are further zero-length arrays; as with emptyIds, each is its
     * own object.
     */
    public static final int[] emptyIdsU = {};
    public static final int[] emptyIdsV = {};
    public static final int[] emptyIdsW = {};
    /**
     * Twelve upper-range ids, with 2130969296 to 2130969299 consecutive at indices 6 to 9.
     */
    public static final int[] attrIdsVisible = {
            2130968836,
            2130968876,
            2130968975,
            2130969054,
            2130969245,
            2130969293,
            2130969296,
            2130969297,
            2130969298,
            2130969299,
            2130969382,
            2130969550
    };
    /**
     * Twenty ids whose first 16 equal attrIdsTrack's, so only indices 16 to 19 tell the two arrays
     * apart.
     */
    public static final int[] attrIdsWrap = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968836,
            2130968975,
            2130969243,
            2130969245,
            2130969550,
            2130969552,
            2130969570,
            2130969571,
            2130969572,
            2130969573
    };
    /**
     * Ten ids. It starts with 2130968975 and 2130969245, which attrIdsShadow, attrIdsTrack and
     * attrIdsWrap also hold, then 2130969246 and 2130969247. Next come 2130969266, 2130969268 and
     * 2130969269, and it ends with the run 2130969554 to 2130969556.
     */
    public static final int[] attrIdsWindow = {
            2130968975,
            2130969245,
            2130969246,
            2130969247,
            2130969266,
            2130969268,
            2130969269,
            2130969554,
            2130969555,
            2130969556
    };
    /**
     * 67 ids: nine lower-range values, then upper-range ids built around the 2130969073 to
     * 2130969123 run. Unlike attrIdsMain, that run here leaves out 2130969104 as well as
     * 2130969115, and 2130969104 appears in attrIdsYOffset instead. The list ends with 2130969193,
     * 2130969197, 2130969229 and 2130969233.
     */
    public static final int[] attrIdsAspect = {
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968655,
            2130968656,
            2130968657,
            2130968712,
            2130968793,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969077,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969123,
            2130969193,
            2130969197,
            2130969229,
            2130969233
    };
    /**
     * Nine ids: five lower-range values, then 2130968867, 2130968869, 2130969227 and 2130969372.
     */
    public static final int[] attrIdsBackground = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968867,
            2130968869,
            2130969227,
            2130969372
    };
    /**
     * Four lower-range ids. 16842931 at index 0 also opens attrIdsQuery and is the lone value of
     * attrIdsWindowFeature.
     */
    public static final int[] attrIdsCursor = {
            16842931,
            16842996,
            16842997,
            16843137
    };
    /**
     * Two upper-range ids, 2130969015 and 2130969020.
     */
    public static final int[] attrIdsDepth = {
            2130969015,
            2130969020
    };
    /**
     * Two consecutive lower-range ids, 16843436 and 16843437.
     */
    public static final int[] attrIdsExpand = {
            16843436,
            16843437
    };
    public static final int[] attrIdsFill = {
            2130968743,
            2130969011,
            2130969012
    };
    public static final int[] attrIdsFlow = {2130969222};
    /**
     * Four consecutive ids, so index i holds 2130968642 + i; index 3 is 2130968645.
     */
    public static final int[] attrIdsHeight = {
            2130968642,
            2130968643,
            2130968644,
            2130968645
    };
    /**
     * Five consecutive ids, index i holding 2130969161 + i for i from 0 to 4.
     */
    public static final int[] attrIdsIndicator = {
            2130969161,
            2130969162,
            2130969163,
            2130969164,
            2130969165
    };
    /**
     * Single lower-range id, 16843296, also found at index 2 of attrIdsBase.
     */
    public static final int[] attrIdsHalo = {16843296};
    /**
     * Twenty-one ids: six lower-range values, including the run 16843191 to 16843194, then fifteen
     * upper-range ones. 2130968820 at index 8 is the value missing from attrIdsCoreText's run
     * 2130968815 to 2130968825.
     */
    public static final int[] attrIdsInner = {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968649,
            2130968650,
            2130968820,
            2130968894,
            2130969002,
            2130969004,
            2130969005,
            2130969006,
            2130969008,
            2130969009,
            2130969332,
            2130969363,
            2130969366,
            2130969410,
            2130969411
    };
    public static final int[] attrIdsJoin = {
            2130968714,
            2130969359,
            2130969381
    };
    /**
     * Ten ids: 16843277, the run 2130968846 to 2130968849, then 2130969262 and 2130969322. It ends
     * with 2130969585 to 2130969587, the last being the highest id in any array here.
     */
    public static final int[] attrIdsJoinBorder = {
            16843277,
            2130968846,
            2130968847,
            2130968848,
            2130968849,
            2130969262,
            2130969322,
            2130969585,
            2130969586,
            2130969587
    };
    /**
     * Ten ids. They open with 16843191 to 16843194, the same four values as indices 1 to 4 of
     * attrIdsInner, followed by six upper-range ids ending with 2130969053.
     */
    public static final int[] attrIdsKernel = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969031,
            2130969040,
            2130969041,
            2130969048,
            2130969049,
            2130969053
    };
    /**
     * Twelve ids. 2130968707 at index 1 is the value attrIdsButton skips in its run 2130968704 to
     * 2130968710. The last two, 2130969410 and 2130969411, also end attrIdsInner and
     * attrIdsCircle.
     */
    public static final int[] attrIdsKnob = {
            16843237,
            2130968707,
            2130968716,
            2130968718,
            2130968719,
            2130968720,
            2130969332,
            2130969363,
            2130969366,
            2130969404,
            2130969410,
            2130969411
    };
    /**
     * Two ids, 2130968702 and 2130969560, equal in content to attrIdsMarker but held in a separate
     * array.
     */
    public static final int[] attrIdsLead = {
            2130968702,
            2130969560
    };
    /**
     * Six ids: 16843041, then the five consecutive values 2130969249 to 2130969253 at indices 1 to
     * 5.
     */
    public static final int[] attrIdsLimit = {
            16843041,
            2130969249,
            2130969250,
            2130969251,
            2130969252,
            2130969253
    };
    /**
     * 2130969560 at index 1 is also the whole content of attrIdsLetter.
     */
    public static final int[] attrIdsMarker = {
            2130968702,
            2130969560
    };
    /**
     * The pair 2130969363 and 2130969366 also appears adjacent and in this order in attrIdsText,
     * attrIdsCompound, attrIdsAlpha, attrIdsInner, attrIdsKnob, attrIdsStroke, attrIdsCircle and
     * attrIdsQuick.
     */
    public static final int[] attrIdsMotion = {
            2130969363,
            2130969366
    };
    /**
     * Three ids that differ from attrIdsNest only at index 0, holding 16843958 here and 16842804
     * there. Indices 1 and 2 hold 16844159 and 2130969141 in both.
     */
    public static final int[] attrIdsNotch = {
            16843958,
            16844159,
            2130969141
    };
    public static final int[] attrIdsNest = {
            16842804,
            16844159,
            2130969141
    };
    public static final int[] attrIdsOption = {
            2130968750,
            2130969056
    };
    public static final int[] attrIdsOrbit = {2130969257};
    /**
     * Six lower-range ids. 16843230 and 16843231 at indices 3 and 4 also occur in attrIdsPointer,
     * which continues with 16843233 rather than this array's 16843232.
     */
    public static final int[] attrIdsPeek = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };
    /**
     * Twenty-three ids: thirteen lower-range values, then ten upper-range ones. Among them are
     * 2130968589, 2130968609 and 2130968611, values that attrIdsTheme's runs skip.
     */
    public static final int[] attrIdsPointer = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968589,
            2130968609,
            2130968611,
            2130968621,
            2130968796,
            2130969008,
            2130969009,
            2130969265,
            2130969370,
            2130969536
    };
    /**
     * Nine ids: 16842926, the six consecutive values 16843052 to 16843057, then 2130969314 and
     * 2130969412.
     */
    public static final int[] attrIdsQuality = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969314,
            2130969412
    };
    /**
     * Six consecutive ids, index i holding 2130969234 + i; index 5 is 2130969239.
     */
    public static final int[] attrIdsQueue = {
            2130969234,
            2130969235,
            2130969236,
            2130969237,
            2130969238,
            2130969239
    };
    /**
     * Six ids. Every value except 2130969242 also occurs in attrIdsMain and attrIdsOutline:
     * 2130968623, 2130968876, 2130969244, 2130969293 and 2130969550.
     */
    public static final int[] attrIdsRotate = {
            2130968623,
            2130968876,
            2130969242,
            2130969244,
            2130969293,
            2130969550
    };
    public static final int[] attrIdsReveal = {
            2130969267,
            2130969270
    };
    /**
     * Six ids. 2130969064 at index 2 is also in attrIdsMargin, and 2130969243 at index 4 is in
     * attrIdsMain and attrIdsShadow.
     */
    public static final int[] attrIdsSurface = {
            2130968626,
            2130968835,
            2130969064,
            2130969240,
            2130969243,
            2130969374
    };
    /**
     * Two ids. 2130969065 at index 1 also occurs in attrIdsValue.
     */
    public static final int[] attrIdsSize = {
            2130968850,
            2130969065
    };
    /**
     * Three consecutive ids, 2130969465 to 2130969467.
     */
    public static final int[] attrIdsSheet = {
            2130969465,
            2130969466,
            2130969467
    };
    /**
     * Twenty-three ids. It holds three lower-range values, then 2130968894 and 2130968984, then a
     * dense stretch from 2130969030 to 2130969053 with gaps. It closes with 2130969228 and the
     * pair 2130969363, 2130969366.
     */
    public static final int[] attrIdsStroke = {
            16842964,
            16842973,
            16843039,
            2130968894,
            2130968984,
            2130969030,
            2130969032,
            2130969034,
            2130969035,
            2130969036,
            2130969037,
            2130969040,
            2130969041,
            2130969042,
            2130969043,
            2130969044,
            2130969045,
            2130969046,
            2130969050,
            2130969053,
            2130969228,
            2130969363,
            2130969366
    };
    public static final int[] attrIdsTile = {
            2130968747,
            2130969464
    };
    /**
     * Twelve upper-range ids, opened by the run 2130968873 to 2130968875 and closed by the run
     * 2130969537 to 2130969539.
     */
    public static final int[] attrIdsUnder = {
            2130968873,
            2130968874,
            2130968875,
            2130969140,
            2130969189,
            2130969196,
            2130969248,
            2130969260,
            2130969271,
            2130969537,
            2130969538,
            2130969539
    };
    public static final int[] attrIdsVector = {
            2130968620,
            2130968746,
            2130969024,
            2130969284,
            2130969285
    };
    /**
     * Eight ids, the first four consecutive from 2130968862 to 2130968865.
     */
    public static final int[] attrIdsWeight = {
            2130968862,
            2130968863,
            2130968864,
            2130968865,
            2130968871,
            2130968897,
            2130968939,
            2130969055
    };
    /**
     * Ten ids: 2130969069, 2130969124, the seven consecutive values 2130969127 to 2130969133, then
     * 2130969137.
     */
    public static final int[] attrIdsExtra = {
            2130969069,
            2130969124,
            2130969127,
            2130969128,
            2130969129,
            2130969130,
            2130969131,
            2130969132,
            2130969133,
            2130969137
    };
    public static final int[] attrIdsExtent = {2130969301};
    /**
     * Three ids. 16843126 at index 0 is also in attrIdsEmpty.
     */
    public static final int[] attrIdsYAxis = {
            16843126,
            16843465,
            2130969272
    };
    public static final int[] attrIdsYearly = {2130969401};
    /**
     * Five ids. 2130969104 at index 2 is the value attrIdsAspect leaves out of its long run.
     * 2130969567 at index 4 is the last entry of attrIdsMain.
     */
    public static final int[] attrIdsYOffset = {
            16842972,
            16843551,
            2130969104,
            2130969243,
            2130969567
    };
    public static final int[] attrIdsZLevel = {2130969184};
    public static final int[] attrIdsZOrder = {
            2130969231,
            2130969564
    };
    public static final int[] attrIdsZigzag = {
            2130969274,
            2130969280
    };
    /**
     * Twelve ids: three lower-range values from 16842948, the run 2130968933 to 2130968937 at
     * indices 3 to 7, then four more.
     */
    public static final int[] attrIdsAltText = {
            16842948,
            16842987,
            16842993,
            2130968933,
            2130968934,
            2130968935,
            2130968936,
            2130968937,
            2130969066,
            2130969331,
            2130969388,
            2130969394
    };
    public static final int[] attrIdsAccent = {2130969026};
    /**
     * Four consecutive ids, index i holding 2130969336 + i.
     */
    public static final int[] attrIdsAnchor = {
            2130969336,
            2130969337,
            2130969338,
            2130969339
    };
    public static final int[] attrIdsBar = {2130968665};
    /**
     * Seventeen ids: four lower-range values, then thirteen upper-range ones. 2130968752 at index
     * 4 also sits in attrIdsCompound.
     */
    public static final int[] attrIdsBase = {
            16842970,
            16843039,
            16843296,
            16843364,
            2130968752,
            2130968789,
            2130968854,
            2130968980,
            2130969010,
            2130969063,
            2130969318,
            2130969319,
            2130969347,
            2130969348,
            2130969413,
            2130969422,
            2130969568
    };
    /**
     * Seven upper-range ids, with 2130969352 and 2130969353 the only adjacent pair.
     */
    public static final int[] attrIdsBlend = {
            2130969017,
            2130969263,
            2130969340,
            2130969352,
            2130969353,
            2130969355,
            2130969414
    };
    public static final int[] attrIdsCell = {2130968938};
    /**
     * Ten ids spanning 2130968815 to 2130968825 with 2130968820 missing. Indices 0 to 4 hold
     * 2130968815 + index, and from index 5 on each entry is 2130968816 + index, for example index
     * 9 is 2130968825.
     */
    public static final int[] attrIdsCoreText = {
            2130968815,
            2130968816,
            2130968817,
            2130968818,
            2130968819,
            2130968821,
            2130968822,
            2130968823,
            2130968824,
            2130968825
    };
    /**
     * Eleven ids: the full run 2130968803 to 2130968809 at indices 0 to 6, then 2130969363,
     * 2130969366, 2130969410 and 2130969411.
     */
    public static final int[] attrIdsCircle = {
            2130968803,
            2130968804,
            2130968805,
            2130968806,
            2130968807,
            2130968808,
            2130968809,
            2130969363,
            2130969366,
            2130969410,
            2130969411
    };
    /**
     * Ten consecutive ids, index i holding 2130969423 + i, so index 9 is 2130969432.
     */
    public static final int[] attrIdsXOffset = {
            2130969423,
            2130969424,
            2130969425,
            2130969426,
            2130969427,
            2130969428,
            2130969429,
            2130969430,
            2130969431,
            2130969432
    };
    public static final int[] attrIdsXray = {
            2130968699,
            2130968784,
            2130969342
    };
    /**
     * Twenty-two ids: five lower-range values, then runs such as 2130969501 to 2130969505 and
     * 2130969509 to 2130969511. It ends with 2130969541 to 2130969543 and 2130969545.
     */
    public static final int[] attrIdsAltTextB = {
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130968982,
            2130968983,
            2130969059,
            2130969060,
            2130969501,
            2130969502,
            2130969503,
            2130969504,
            2130969505,
            2130969509,
            2130969510,
            2130969511,
            2130969515,
            2130969541,
            2130969542,
            2130969543,
            2130969545
    };
    /**
     * Three consecutive ids, 2130969384 to 2130969386.
     */
    public static final int[] attrIdsDock = {
            2130969384,
            2130969385,
            2130969386
    };
    /**
     * Eight ids: 16843039 and seven upper-range values. 2130968610 at index 1 is one of the values
     * missing from attrIdsTheme's runs.
     */
    public static final int[] attrIdsEdge = {
            16843039,
            2130968610,
            2130968624,
            2130968646,
            2130968649,
            2130968650,
            2130968894,
            2130969190
    };
    /**
     * Five ids: four lower-range values and a final 2130969309, which attrIdsAnimation and
     * attrIdsUpper also hold.
     */
    public static final int[] attrIdsEmpty = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969309
    };
    /**
     * Two ids. 2130968794 at index 1 also opens attrIdsWindowY.
     */
    public static final int[] attrIdsFrame = {
            16842960,
            2130968794
    };
    /**
     * Holds the same six lower-range ids, in the same order, as attrIdsExpandable. Because it is a
     * separate array, Arrays.equals on the two returns true while == returns false.
     */
    public static final int[] attrIdsGroupItem = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    public static final int[] attrIdsHeader = {16843161};
    public static final int[] attrIdsItem = {2130968855};
    /**
     * Fourteen ids. It starts with three lower-range values, then 2130969375, 2130969392,
     * 2130969433, 2130969434 and 2130969436, with further ids up to 2130969548.
     */
    public static final int[] attrIdsKeyline = {
            16843044,
            16843045,
            16843074,
            2130969375,
            2130969392,
            2130969433,
            2130969434,
            2130969436,
            2130969506,
            2130969507,
            2130969508,
            2130969540,
            2130969547,
            2130969548
    };
    public static final int[] attrIdsLetter = {2130969560};
    /**
     * Three lower-range ids. 16842994 at index 1 is also the first entry of attrIdsDrawer.
     */
    public static final int[] attrIdsMinor = {
            16842754,
            16842994,
            16843087
    };
    /**
     * Twenty-six ids covering 2130969437 to 2130969463 except 2130969460. Index i holds 2130969437
     * + i up to index 22 (2130969459), and 2130969438 + i from index 23 on (index 25 is
     * 2130969463).
     */
    public static final int[] attrIdsNumber = {
            2130969437,
            2130969438,
            2130969439,
            2130969440,
            2130969441,
            2130969442,
            2130969443,
            2130969444,
            2130969445,
            2130969446,
            2130969447,
            2130969448,
            2130969449,
            2130969450,
            2130969451,
            2130969452,
            2130969453,
            2130969454,
            2130969455,
            2130969456,
            2130969457,
            2130969458,
            2130969459,
            2130969461,
            2130969462,
            2130969463
    };
    /**
     * Sixteen ids: twelve lower-range values, then the four upper-range ids that also end
     * attrIdsCardView.
     */
    public static final int[] attrIdsOverlay = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130968963,
            2130968972,
            2130969468,
            2130969496
    };
    public static final int[] attrIdsPlace = {2130969494};
    /**
     * Sixty-three ids: three lower-range values, then upper-range ids mostly in consecutive runs.
     * The longest run is 2130968678 to 2130968688, at indices 3 to 13. 2130969363 and 2130969366
     * sit between the runs 2130969311 to 2130969313 and 2130969396 to 2130969400.
     */
    public static final int[] attrIdsQuick = {
            16842766,
            16842906,
            16843088,
            2130968678,
            2130968679,
            2130968680,
            2130968681,
            2130968682,
            2130968683,
            2130968684,
            2130968685,
            2130968686,
            2130968687,
            2130968688,
            2130968828,
            2130968829,
            2130968830,
            2130968831,
            2130968832,
            2130968833,
            2130968898,
            2130968899,
            2130968900,
            2130968901,
            2130968902,
            2130968903,
            2130968907,
            2130968908,
            2130968909,
            2130968910,
            2130968911,
            2130968912,
            2130968913,
            2130968916,
            2130968986,
            2130968987,
            2130968988,
            2130968989,
            2130968994,
            2130968995,
            2130968996,
            2130968997,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969303,
            2130969304,
            2130969305,
            2130969311,
            2130969312,
            2130969313,
            2130969363,
            2130969366,
            2130969396,
            2130969397,
            2130969398,
            2130969399,
            2130969400,
            2130969419,
            2130969420,
            2130969421
    };
    /**
     * Three ids: 16842804, then the consecutive 2130968904 and 2130968905.
     */
    public static final int[] attrIdsRow = {
            16842804,
            2130968904,
            2130968905
    };
    /**
     * Thirty ids. It starts with 16842927 and 16843072, then upper-range ids that include the run
     * 2130968797 to 2130968802 also found in attrIdsAnimation. It ends with the run 2130969520 to
     * 2130969527.
     */
    public static final int[] attrIdsUpper = {
            16842927,
            16843072,
            2130968696,
            2130968760,
            2130968761,
            2130968797,
            2130968798,
            2130968799,
            2130968800,
            2130968801,
            2130968802,
            2130969159,
            2130969160,
            2130969191,
            2130969228,
            2130969255,
            2130969256,
            2130969309,
            2130969415,
            2130969416,
            2130969417,
            2130969518,
            2130969520,
            2130969521,
            2130969522,
            2130969523,
            2130969524,
            2130969525,
            2130969526,
            2130969527
    };
    /**
     * Seven ids: six lower-range values, including 16843071 and 16843072 as in attrIdsButton, then
     * 2130968649.
     */
    public static final int[] attrIdsVisibleV = {
            16842804,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968649
    };
    /**
     * Eleven lower-range ids equal to indices 1 to 11 of attrIdsShadow, so index i here matches
     * index i + 1 there.
     */
    public static final int[] attrIdsWindowX = {
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840
    };
    /**
     * Eleven ids: 16842960, then ten upper-range ones, with 2130968791 and 2130968792 the only
     * adjacent pair.
     */
    public static final int[] attrIdsValue = {
            16842960,
            2130968639,
            2130968791,
            2130968792,
            2130968890,
            2130969065,
            2130969241,
            2130969293,
            2130969395,
            2130969549,
            2130969551
    };
    /**
     * Five ids: 2130968794, then the consecutive 2130969327 to 2130969330.
     */
    public static final int[] attrIdsWindowY = {
            2130968794,
            2130969327,
            2130969328,
            2130969329,
            2130969330
    };
    /**
     * Five ids. 16842752 at index 0 is the lowest lower-range value in any array here.
     */
    public static final int[] attrIdsWindowZ = {
            16842752,
            16842970,
            2130969276,
            2130969279,
            2130969498
    };
    /**
     * Three ids. The last two, 2130968649 and 2130968650, also appear together in attrIdsAlpha,
     * attrIdsInner and attrIdsEdge.
     */
    public static final int[] attrIdsAltTextC = {
            16842964,
            2130968649,
            2130968650
    };
    /**
     * Its single id, 16842948, is index 0 of attrIdsMain, attrIdsMargin, attrIdsOutline,
     * attrIdsAspect and attrIdsAltText, and index 1 of attrIdsBackground.
     */
    public static final int[] attrIdsBaseB = {16842948};
    /**
     * Three lower-range ids, with 16842994 and 16842995 consecutive. 16842960 at index 0 is also
     * index 0 of attrIdsFrame.
     */
    public static final int[] attrIdsCoreTextC = {
            16842960,
            16842994,
            16842995
    };
}
