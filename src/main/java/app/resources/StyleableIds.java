/*
 * Pairs int arrays of attribute values with int constants that name positions inside those arrays,
 * so a caller picks an array and then reads or matches the entry at a named position instead of a
 * bare number. Each index constant belongs to exactly one array, the one whose name forms its
 * prefix, and the same value often sits at different positions in different arrays, so an index is
 * only meaningful against its own array. The index constants are compile-time literals, while the
 * arrays are allocated once when the class initializes; the class declares no methods and holds no
 * other state.
 */
package app.resources;

/**
 * Styleable attribute arrays and the positions of attributes within them.
 *
 * <p>Each {@code <array>IndexN} constant is the position N of an attribute in {@code <array>}.
 */
public final class StyleableIds {

  /**
   * Position 9 of attrsLayout, which holds 19 entries laid out as two rows of eight plus three, so
   * valid positions run from 0 to 18 and position 9 is the second value of the second row. Like
   * every int constant here it is a compile-time constant, so javac copies the number into each
   * class that reads it; after changing a value, those callers must be recompiled or they keep
   * using the old position.
   */
  public static final int attrsLayoutIndex9 = 9;

  /**
   * attrsColor holds seven entries, and positions 0 through 6 each have a constant, so every entry
   * of that array can be addressed by name.
   */
  public static final int attrsColorIndex0 = 0;

  /**
   * attrsBorder holds 17 entries as two rows of eight plus one, so its highest valid position is
   * 16, the lone value on the last row.
   */
  public static final int attrsBorderIndex7 = 7;

  /**
   * Position 13 is the last of the 14 entries in attrsSlider, so it is the largest index that
   * stays in range there; any larger value used on that array throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int attrsSliderIndex13 = 13;

  public static final int attrsToolbarIndex8 = 8;

  /**
   * attrsToolbar has 65 entries laid out as eight full rows of eight plus one, so positions 0 to
   * 63 fill the full rows and 64 is the lone last value; position 62 is the seventh value of the
   * eighth row.
   */
  public static final int attrsToolbarIndex62 = 62;

  public static final int attrsLayoutIndex10 = 10;

  public static final int attrsColorIndex1 = 1;

  public static final int attrsBorderIndex8 = 8;

  /**
   * attrsRipple holds ten entries, and positions 0 through 9 are all named.
   */
  public static final int attrsRippleIndex0 = 0;

  public static final int attrsToolbarIndex9 = 9;

  public static final int attrsToolbarIndex63 = 63;

  public static final int attrsLayoutIndex11 = 11;

  public static final int attrsColorIndex2 = 2;

  public static final int attrsBorderIndex9 = 9;

  public static final int attrsRippleIndex1 = 1;

  /**
   * attrsTab has a single entry, so 0 is its only valid position.
   */
  public static final int attrsTabIndex0 = 0;

  public static final int attrsToolbarIndex10 = 10;

  /**
   * Highest position in attrsToolbar: with 65 entries, 64 reaches the last value and 65 would be
   * out of range.
   */
  public static final int attrsToolbarIndex64 = 64;

  public static final int attrsLayoutIndex12 = 12;

  public static final int attrsColorIndex3 = 3;

  public static final int attrsBorderIndex10 = 10;

  public static final int attrsRippleIndex2 = 2;

  public static final int attrsToolbarIndex11 = 11;

  public static final int attrsLayoutIndex13 = 13;

  public static final int attrsColorIndex4 = 4;

  public static final int attrsBorderIndex11 = 11;

  public static final int attrsRippleIndex3 = 3;

  /**
   * attrsBadge holds a single entry, so position 0 is the only one in range.
   */
  public static final int attrsBadgeIndex0 = 0;

  public static final int attrsToolbarIndex12 = 12;

  /**
   * attrsTooltip has three entries, named by positions 0, 1 and 2.
   */
  public static final int attrsTooltipIndex0 = 0;

  public static final int attrsLayoutIndex14 = 14;

  public static final int attrsColorIndex5 = 5;

  public static final int attrsBorderIndex12 = 12;

  public static final int attrsRippleIndex4 = 4;

  public static final int attrsToolbarIndex13 = 13;

  public static final int attrsTooltipIndex1 = 1;

  public static final int attrsLayoutIndex15 = 15;

  public static final int attrsColorIndex6 = 6;

  public static final int attrsBorderIndex15 = 15;

  public static final int attrsRippleIndex5 = 5;

  /**
   * attrsChip holds ten entries, and positions 0 through 9 are all named.
   */
  public static final int attrsChipIndex0 = 0;

  public static final int attrsToolbarIndex14 = 14;

  public static final int attrsTooltipIndex2 = 2;

  public static final int attrsLayoutIndex16 = 16;

  public static final int attrsBorderIndex16 = 16;

  public static final int attrsRippleIndex6 = 6;

  public static final int attrsChipIndex1 = 1;

  public static final int attrsToolbarIndex15 = 15;

  public static final int attrsLayoutIndex17 = 17;

  /**
   * attrsSize holds two entries, positions 0 and 1.
   */
  public static final int attrsSizeIndex0 = 0;

  public static final int attrsRippleIndex7 = 7;

  public static final int attrsChipIndex2 = 2;

  public static final int attrsToolbarIndex16 = 16;

  public static final int attrsSizeIndex1 = 1;

  /**
   * attrsPadding holds one value, which is also the first entry of attrsIcon, so position 0 of
   * either array reads the same number.
   */
  public static final int attrsPaddingIndex0 = 0;

  public static final int attrsRippleIndex8 = 8;

  public static final int attrsChipIndex3 = 3;

  public static final int attrsToolbarIndex17 = 17;

  /**
   * attrsStyle holds 42 entries, five rows of eight plus two, so valid positions run from 0 to 41.
   */
  public static final int attrsStyleIndex0 = 0;

  public static final int attrsRippleIndex9 = 9;

  public static final int attrsChipIndex4 = 4;

  public static final int attrsToolbarIndex18 = 18;

  public static final int attrsStyleIndex1 = 1;

  public static final int attrsShapeIndex0 = 0;

  public static final int attrsMarginIndex0 = 0;

  public static final int attrsChipIndex5 = 5;

  public static final int attrsToolbarIndex19 = 19;

  public static final int attrsStyleIndex2 = 2;

  public static final int attrsShapeIndex1 = 1;

  public static final int attrsMarginIndex1 = 1;

  /**
   * attrsFont and attrsFontFamily contain the same two values in the same order, so
   * attrsFontIndexN and attrsFontFamilyIndexN hold equal numbers and select equal entries, even
   * though the two arrays are separate objects.
   */
  public static final int attrsFontIndex0 = 0;

  public static final int attrsChipIndex6 = 6;

  public static final int attrsToolbarIndex20 = 20;

  public static final int attrsStyleIndex3 = 3;

  public static final int attrsShapeIndex2 = 2;

  public static final int attrsFontIndex1 = 1;

  public static final int attrsChipIndex7 = 7;

  public static final int attrsToolbarIndex21 = 21;

  public static final int attrsStyleIndex4 = 4;

  /**
   * attrsAnimation holds three entries, positions 0 to 2.
   */
  public static final int attrsAnimationIndex0 = 0;

  public static final int attrsChipIndex8 = 8;

  public static final int attrsToolbarIndex22 = 22;

  public static final int attrsStyleIndex5 = 5;

  /**
   * attrsMotion holds 23 entries, and positions 0 through 22 are each named.
   */
  public static final int attrsMotionIndex0 = 0;

  public static final int attrsAnimationIndex1 = 1;

  public static final int attrsFontFamilyIndex0 = 0;

  public static final int attrsChipIndex9 = 9;

  public static final int attrsToolbarIndex23 = 23;

  public static final int attrsStyleIndex6 = 6;

  public static final int attrsMotionIndex1 = 1;

  public static final int attrsAnimationIndex2 = 2;

  public static final int attrsFontFamilyIndex1 = 1;

  public static final int attrsToolbarIndex24 = 24;

  public static final int attrsStyleIndex7 = 7;

  public static final int attrsMotionIndex2 = 2;

  /**
   * attrsMenu holds eight entries, and positions 0 through 7 are each named.
   */
  public static final int attrsMenuIndex0 = 0;

  public static final int attrsToolbarIndex25 = 25;

  public static final int attrsStyleIndex8 = 8;

  public static final int attrsMotionIndex3 = 3;

  /**
   * attrsDivider has a single entry, so 0 is its only valid position.
   */
  public static final int attrsDividerIndex0 = 0;

  /**
   * Position 0 of attrsSwitch holds the same value as position 17 of attrsLayout and position 55
   * of attrsToolbar; a shared value lands at a different position in each array, so one array's
   * index must not be applied to another.
   */
  public static final int attrsSwitchIndex0 = 0;

  public static final int attrsMenuIndex1 = 1;

  public static final int attrsToolbarIndex26 = 26;

  public static final int attrsStyleIndex9 = 9;

  public static final int attrsMotionIndex4 = 4;

  public static final int attrsSwitchIndex1 = 1;

  public static final int attrsMenuIndex2 = 2;

  public static final int attrsToolbarIndex27 = 27;

  public static final int attrsStyleIndex10 = 10;

  public static final int attrsMotionIndex5 = 5;

  /**
   * attrsBackground holds 21 entries, two rows of eight plus five, so valid positions run from 0
   * to 20.
   */
  public static final int attrsBackgroundIndex0 = 0;

  public static final int attrsMenuIndex3 = 3;

  public static final int attrsToolbarIndex28 = 28;

  public static final int attrsStyleIndex11 = 11;

  public static final int attrsMotionIndex6 = 6;

  public static final int attrsBackgroundIndex1 = 1;

  /**
   * attrsTheme holds three entries, positions 0 to 2.
   */
  public static final int attrsThemeIndex0 = 0;

  public static final int attrsMenuIndex4 = 4;

  public static final int attrsToolbarIndex29 = 29;

  public static final int attrsStyleIndex12 = 12;

  public static final int attrsMotionIndex7 = 7;

  public static final int attrsBackgroundIndex2 = 2;

  public static final int attrsThemeIndex1 = 1;

  public static final int attrsMenuIndex5 = 5;

  public static final int attrsToolbarIndex30 = 30;

  public static final int attrsStyleIndex13 = 13;

  public static final int attrsMotionIndex8 = 8;

  public static final int attrsBackgroundIndex3 = 3;

  public static final int attrsThemeIndex2 = 2;

  public static final int attrsMenuIndex6 = 6;

  public static final int attrsToolbarIndex31 = 31;

  public static final int attrsStyleIndex14 = 14;

  public static final int attrsMotionIndex9 = 9;

  public static final int attrsBackgroundIndex4 = 4;

  public static final int attrsMenuIndex7 = 7;

  public static final int attrsToolbarIndex32 = 32;

  public static final int attrsStyleIndex15 = 15;

  public static final int attrsMotionIndex10 = 10;

  public static final int attrsBackgroundIndex5 = 5;

  /**
   * attrsSearch and attrsTheme share their last two values, so positions 1 and 2 read equal
   * numbers in both arrays while position 0 differs.
   */
  public static final int attrsSearchIndex0 = 0;

  public static final int attrsToolbarIndex33 = 33;

  public static final int attrsStyleIndex16 = 16;

  public static final int attrsMotionIndex11 = 11;

  public static final int attrsBackgroundIndex6 = 6;

  public static final int attrsSearchIndex1 = 1;

  /**
   * The single value of attrsNavigation is also the last value of attrsFont and attrsFontFamily.
   */
  public static final int attrsNavigationIndex0 = 0;

  public static final int attrsToolbarIndex34 = 34;

  /**
   * attrsPrimary holds eight entries, and positions 0 through 7 are each named.
   */
  public static final int attrsPrimaryIndex0 = 0;

  public static final int attrsStyleIndex17 = 17;

  public static final int attrsMotionIndex12 = 12;

  public static final int attrsBackgroundIndex7 = 7;

  public static final int attrsSearchIndex2 = 2;

  public static final int attrsToolbarIndex35 = 35;

  public static final int attrsPrimaryIndex1 = 1;

  public static final int attrsStyleIndex18 = 18;

  public static final int attrsMotionIndex13 = 13;

  public static final int attrsBackgroundIndex8 = 8;

  /**
   * attrsDialog holds 16 entries, so valid positions are 0 to 15; its highest named position is
   * 14.
   */
  public static final int attrsDialogIndex0 = 0;

  public static final int attrsToolbarIndex36 = 36;

  public static final int attrsPrimaryIndex2 = 2;

  public static final int attrsStyleIndex19 = 19;

  public static final int attrsMotionIndex14 = 14;

  public static final int attrsBackgroundIndex9 = 9;

  /**
   * attrsCheck holds three entries, positions 0 to 2.
   */
  public static final int attrsCheckIndex0 = 0;

  public static final int attrsDialogIndex1 = 1;

  public static final int attrsToolbarIndex37 = 37;

  public static final int attrsPrimaryIndex3 = 3;

  public static final int attrsStyleIndex20 = 20;

  public static final int attrsMotionIndex15 = 15;

  public static final int attrsBackgroundIndex10 = 10;

  public static final int attrsCheckIndex1 = 1;

  public static final int attrsDialogIndex2 = 2;

  public static final int attrsToolbarIndex38 = 38;

  public static final int attrsPrimaryIndex4 = 4;

  public static final int attrsStyleIndex21 = 21;

  public static final int attrsMotionIndex16 = 16;

  public static final int attrsBackgroundIndex11 = 11;

  public static final int attrsCheckIndex2 = 2;

  public static final int attrsDialogIndex3 = 3;

  public static final int attrsToolbarIndex39 = 39;

  public static final int attrsPrimaryIndex5 = 5;

  public static final int attrsStyleIndex22 = 22;

  public static final int attrsMotionIndex17 = 17;

  public static final int attrsBackgroundIndex12 = 12;

  public static final int attrsDialogIndex4 = 4;

  public static final int attrsToolbarIndex40 = 40;

  public static final int attrsPrimaryIndex6 = 6;

  public static final int attrsStyleIndex23 = 23;

  public static final int attrsMotionIndex18 = 18;

  public static final int attrsBackgroundIndex13 = 13;

  /**
   * attrsProgress holds five entries; its position 4 reads the same value as position 0 of
   * attrsSwitch.
   */
  public static final int attrsProgressIndex0 = 0;

  public static final int attrsDialogIndex5 = 5;

  public static final int attrsToolbarIndex41 = 41;

  public static final int attrsPrimaryIndex7 = 7;

  public static final int attrsStyleIndex24 = 24;

  public static final int attrsMotionIndex19 = 19;

  public static final int attrsBackgroundIndex14 = 14;

  public static final int attrsProgressIndex1 = 1;

  public static final int attrsDialogIndex6 = 6;

  public static final int attrsToolbarIndex42 = 42;

  public static final int attrsStyleIndex25 = 25;

  public static final int attrsMotionIndex20 = 20;

  public static final int attrsBackgroundIndex15 = 15;

  public static final int attrsProgressIndex2 = 2;

  public static final int attrsDialogIndex7 = 7;

  public static final int attrsToolbarIndex43 = 43;

  /**
   * attrsSecondary holds three consecutive numbers, at positions 0, 1 and 2.
   */
  public static final int attrsSecondaryIndex0 = 0;

  public static final int attrsStyleIndex26 = 26;

  public static final int attrsMotionIndex21 = 21;

  public static final int attrsBackgroundIndex16 = 16;

  public static final int attrsProgressIndex3 = 3;

  public static final int attrsDialogIndex8 = 8;

  public static final int attrsToolbarIndex44 = 44;

  public static final int attrsSecondaryIndex1 = 1;

  public static final int attrsStyleIndex27 = 27;

  public static final int attrsMotionIndex22 = 22;

  /**
   * Position 19 of the 21 entries in attrsBackground is the second-to-last value; position 20 is
   * the last.
   */
  public static final int attrsBackgroundIndex19 = 19;

  public static final int attrsProgressIndex4 = 4;

  public static final int attrsDialogIndex9 = 9;

  public static final int attrsToolbarIndex45 = 45;

  public static final int attrsSecondaryIndex2 = 2;

  public static final int attrsStyleIndex28 = 28;

  public static final int attrsBackgroundIndex20 = 20;

  public static final int attrsDialogIndex10 = 10;

  public static final int attrsToolbarIndex46 = 46;

  public static final int attrsStyleIndex29 = 29;

  /**
   * attrsText holds two entries, positions 0 and 1.
   */
  public static final int attrsTextIndex0 = 0;

  public static final int attrsSliderIndex0 = 0;

  public static final int attrsDialogIndex12 = 12;

  public static final int attrsToolbarIndex47 = 47;

  /**
   * attrsTertiary holds two entries, positions 0 and 1.
   */
  public static final int attrsTertiaryIndex0 = 0;

  public static final int attrsStyleIndex30 = 30;

  public static final int attrsTextIndex1 = 1;

  /**
   * The last two values of attrsOverlay, at positions 1 and 2, also appear in attrsColor at
   * positions 4 and 6.
   */
  public static final int attrsOverlayIndex0 = 0;

  public static final int attrsSliderIndex1 = 1;

  public static final int attrsDialogIndex14 = 14;

  public static final int attrsToolbarIndex48 = 48;

  public static final int attrsTertiaryIndex1 = 1;

  public static final int attrsStyleIndex31 = 31;

  public static final int attrsOverlayIndex1 = 1;

  public static final int attrsSliderIndex2 = 2;

  public static final int attrsToolbarIndex49 = 49;

  public static final int attrsStyleIndex32 = 32;

  /**
   * attrsIcon holds two entries; its position 0 matches the only entry of attrsPadding.
   */
  public static final int attrsIconIndex0 = 0;

  public static final int attrsOverlayIndex2 = 2;

  public static final int attrsSliderIndex3 = 3;

  /**
   * attrsCard has a single entry, so 0 is its only valid position.
   */
  public static final int attrsCardIndex0 = 0;

  public static final int attrsToolbarIndex50 = 50;

  public static final int attrsLayoutIndex0 = 0;

  public static final int attrsStyleIndex33 = 33;

  public static final int attrsIconIndex1 = 1;

  public static final int attrsSliderIndex4 = 4;

  public static final int attrsToolbarIndex51 = 51;

  public static final int attrsLayoutIndex1 = 1;

  public static final int attrsStyleIndex34 = 34;

  /**
   * attrsScroll holds ten entries, so valid positions run from 0 to 9.
   */
  public static final int attrsScrollIndex1 = 1;

  public static final int attrsSliderIndex5 = 5;

  /**
   * Position 0 of attrsToolbar holds the same number as position 0 of attrsBorder.
   */
  public static final int attrsToolbarIndex0 = 0;

  public static final int attrsToolbarIndex52 = 52;

  public static final int attrsLayoutIndex2 = 2;

  public static final int attrsStyleIndex35 = 35;

  /**
   * Position 0 of attrsBorder holds the same number as position 0 of attrsToolbar, although the
   * two arrays differ after that.
   */
  public static final int attrsBorderIndex0 = 0;

  public static final int attrsScrollIndex2 = 2;

  public static final int attrsSliderIndex6 = 6;

  public static final int attrsToolbarIndex1 = 1;

  public static final int attrsToolbarIndex53 = 53;

  public static final int attrsLayoutIndex3 = 3;

  public static final int attrsStyleIndex36 = 36;

  public static final int attrsBorderIndex1 = 1;

  public static final int attrsScrollIndex3 = 3;

  public static final int attrsSliderIndex7 = 7;

  public static final int attrsToolbarIndex2 = 2;

  public static final int attrsToolbarIndex54 = 54;

  public static final int attrsLayoutIndex4 = 4;

  public static final int attrsStyleIndex37 = 37;

  public static final int attrsBorderIndex2 = 2;

  public static final int attrsScrollIndex4 = 4;

  public static final int attrsSliderIndex8 = 8;

  public static final int attrsToolbarIndex3 = 3;

  public static final int attrsToolbarIndex57 = 57;

  public static final int attrsLayoutIndex5 = 5;

  public static final int attrsStyleIndex39 = 39;

  public static final int attrsBorderIndex3 = 3;

  public static final int attrsScrollIndex6 = 6;

  public static final int attrsSliderIndex9 = 9;

  public static final int attrsToolbarIndex4 = 4;

  public static final int attrsToolbarIndex58 = 58;

  public static final int attrsLayoutIndex6 = 6;

  public static final int attrsStyleIndex40 = 40;

  public static final int attrsBorderIndex4 = 4;

  public static final int attrsScrollIndex7 = 7;

  public static final int attrsSliderIndex10 = 10;

  public static final int attrsToolbarIndex5 = 5;

  public static final int attrsToolbarIndex59 = 59;

  public static final int attrsLayoutIndex7 = 7;

  public static final int attrsStyleIndex41 = 41;

  public static final int attrsBorderIndex5 = 5;

  public static final int attrsScrollIndex8 = 8;

  public static final int attrsSliderIndex11 = 11;

  public static final int attrsToolbarIndex6 = 6;

  public static final int attrsToolbarIndex60 = 60;

  public static final int attrsLayoutIndex8 = 8;

  public static final int attrsBorderIndex6 = 6;

  public static final int attrsScrollIndex9 = 9;

  public static final int attrsSliderIndex12 = 12;

  public static final int attrsToolbarIndex7 = 7;

  /**
   * Position 61 is the sixth value of the eighth full row of attrsToolbar.
   */
  public static final int attrsToolbarIndex61 = 61;

  /**
   * Each array lists its values in ascending numeric order; an entry's position is fixed by that
   * order, so inserting a value shifts every later entry up by one, and each index constant past
   * the insertion point has to be raised to match.
   */
  public static final int[] attrsPrimary = new int[] {
      16842964, 16843919, 16844096, 2130968947, 2130968970, 2130969213, 2130969214, 2130969479
  };

  public static final int[] attrsSecondary = new int[] {
      2130969209, 2130969210, 2130969211
  };

  public static final int[] attrsTertiary = new int[] {
      16843072, 2130969103
  };

  /**
   * Unlike the int constants, these arrays are not compile-time constants: each is allocated once
   * when StyleableIds is initialized, and every reader refers to that one instance.
   */
  public static final int[] attrsLayout = new int[] {
      16843039, 16843040, 16843840, 2130968653, 2130968667, 2130968668, 2130968669, 2130968670,
      2130968671, 2130968673, 2130968674, 2130968675, 2130969045, 2130969352, 2130969354, 2130969355,
      2130969358, 2130969431, 2130969434
  };

  /**
   * Position 4 here holds the same number as position 0 of attrsLayout and attrsMenu and position
   * 2 of attrsToolbar.
   */
  public static final int[] attrsStyle = new int[] {
      16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968744,
      2130968745, 2130968748, 2130968749, 2130968751, 2130968752, 2130968753, 2130968755, 2130968756,
      2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968766, 2130968767, 2130968768,
      2130968770, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791,
      2130968961, 2130969057, 2130969070, 2130969074, 2130969412, 2130969431, 2130969434, 2130969441,
      2130969579, 2130969594
  };

  /**
   * Seven values in ascending order; positions 4 and 6 are shared with attrsOverlay.
   */
  public static final int[] attrsColor = new int[] {
      2130968743, 2130968762, 2130968763, 2130968764, 2130969428, 2130969447, 2130969448
  };

  public static final int[] attrsSize = new int[] {
      2130968781, 2130968784
  };

  public static final int[] attrsShape = new int[] {
      2130968782, 2130969268, 2130969429
  };

  /**
   * 23 values, two rows of eight plus seven, addressed by attrsMotionIndex0 through
   * attrsMotionIndex22.
   */
  public static final int[] attrsMotion = new int[] {
      2130968796, 2130968797, 2130968798, 2130968868, 2130968972, 2130968973, 2130968974, 2130968975,
      2130968976, 2130968977, 2130968978, 2130968979, 2130968986, 2130969041, 2130969283, 2130969419,
      2130969421, 2130969480, 2130969619, 2130969621, 2130969622, 2130969629, 2130969633
  };

  public static final int[] attrsText = new int[] {
      2130969147, 2130969148
  };

  public static final int[] attrsIcon = new int[] {
      2130968665, 2130968666
  };

  /**
   * 17 values; its position 13 holds the same number as position 37 of attrsStyle.
   */
  public static final int[] attrsBorder = new int[] {
      16842766, 2130968653, 2130968654, 2130968679, 2130968947, 2130968961, 2130968992, 2130968993,
      2130969057, 2130969068, 2130969282, 2130969388, 2130969412, 2130969431, 2130969434, 2130969441,
      2130969673
  };

  public static final int[] attrsPadding = new int[] {
      2130968665
  };

  public static final int[] attrsMargin = new int[] {
      2130969120, 2130969217
  };

  public static final int[] attrsAnimation = new int[] {
      16843017, 16843264, 2130969042
  };

  public static final int[] attrsDivider = new int[] {
      16843296
  };

  /**
   * Positions 1 to 4 hold the same four consecutive numbers as positions 0 to 3 of attrsRipple.
   */
  public static final int[] attrsBackground = new int[] {
      16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968653, 2130968654,
      2130968877, 2130968947, 2130969069, 2130969071, 2130969072, 2130969073, 2130969075, 2130969076,
      2130969412, 2130969431, 2130969434, 2130969481, 2130969482
  };

  public static final int[] attrsOverlay = new int[] {
      2130968742, 2130969428, 2130969448
  };

  public static final int[] attrsScroll = new int[] {
      16843277, 2130968902, 2130968903, 2130968904, 2130968905, 2130969339, 2130969398, 2130969703,
      2130969704, 2130969705
  };

  public static final int[] attrsRipple = new int[] {
      16843191, 16843192, 16843193, 16843194, 2130969101, 2130969113, 2130969114, 2130969121,
      2130969122, 2130969126
  };

  /**
   * Holds the same values in the same order as attrsFontFamily below.
   */
  public static final int[] attrsFont = new int[] {
      2130968710, 2130969674
  };

  /**
   * A separate array object whose contents match attrsFont entry for entry.
   */
  public static final int[] attrsFontFamily = new int[] {
      2130968710, 2130969674
  };

  public static final int[] attrsSwitch = new int[] {
      2130969431, 2130969434
  };

  public static final int[] attrsTheme = new int[] {
      16843958, 16844159, 2130969216
  };

  public static final int[] attrsSearch = new int[] {
      16842804, 16844159, 2130969216
  };

  public static final int[] attrsCheck = new int[] {
      2130969333, 2130969490, 2130969620
  };

  public static final int[] attrsProgress = new int[] {
      16843093, 16843097, 16843173, 2130969239, 2130969431
  };

  /**
   * Position 11 holds the same value as position 9 of attrsRipple, the last entry of that array.
   */
  public static final int[] attrsSlider = new int[] {
      2130968653, 2130968947, 2130969099, 2130969100, 2130969105, 2130969106, 2130969110, 2130969111,
      2130969112, 2130969124, 2130969125, 2130969126, 2130969134, 2130969287
  };

  public static final int[] attrsTab = new int[] {
      2130969268
  };

  public static final int[] attrsBadge = new int[] {
      2130968672
  };

  public static final int[] attrsChip = new int[] {
      2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968878, 2130968879, 2130968880,
      2130968881, 2130968882
  };

  public static final int[] attrsMenu = new int[] {
      16843039, 2130968612, 2130968629, 2130968650, 2130968653, 2130968654, 2130968947, 2130969278
  };

  public static final int[] attrsNavigation = new int[] {
      2130969674
  };

  /**
   * 16 values, two full rows of eight, read through the attrsDialogIndexN constants.
   */
  public static final int[] attrsDialog = new int[] {
      16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
      16843107, 16843108, 16843692, 16844165, 2130969030, 2130969039, 2130969534, 2130969589
  };

  public static final int[] attrsCard = new int[] {
      2130969584
  };

  /**
   * 65 values, eight rows of eight plus one, the longest array in the class; an index here reaches
   * up to 64.
   */
  public static final int[] attrsToolbar = new int[] {
      16842766, 16842906, 16843039, 16843071, 16843088, 2130968686, 2130968687, 2130968688,
      2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696,
      2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968953, 2130968954,
      2130968955, 2130968956, 2130968957, 2130968958, 2130968962, 2130968963, 2130968964, 2130968965,
      2130968966, 2130968967, 2130968968, 2130968971, 2130969052, 2130969053, 2130969054, 2130969055,
      2130969060, 2130969061, 2130969062, 2130969063, 2130969362, 2130969363, 2130969364, 2130969365,
      2130969366, 2130969375, 2130969376, 2130969377, 2130969384, 2130969385, 2130969386, 2130969431,
      2130969434, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969494, 2130969495,
      2130969496
  };

  /**
   * Its first value equals position 0 of both attrsStyle and attrsSearch.
   */
  public static final int[] attrsTooltip = new int[] {
      16842804, 2130968959, 2130968960
  };
}
