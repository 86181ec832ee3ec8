/*
 * Collects the command strings, integer codes, index values and button table for the remote as
 * static final members of a final class. Each array's reference is final but its elements are not,
 * so any code can overwrite an entry. INPUT_TABLE holds 44 ButtonLookup rows built from literals.
 * The key of the row at position n is "BTN" plus n, and position 0 is just "BTN". The second
 * number takes every value from 0 to 43 exactly once, and only rows 1 to 18 pass true. Nine rows
 * carry a nonzero first number, 1 to 9 in table order, and all other rows use 0.
 */
package app.button;

import com.taldeno.remotecontrol.R;

public final class RemoteConstants {
  /**
   * STANDBY_COMMAND and POWER_OFF_CMD are different strings, so a comparison against one never
   * matches the other.
   */
  public static final String STANDBY_COMMAND = "PWSTANDBY";
  /**
   * Every SOURCE constant begins with "SI" followed by the source text, so dropping the first two
   * characters of "SIPHONO" gives "PHONO".
   */
  public static final String SOURCE_PHONO = "SIPHONO";
  public static final String SOURCE_TUNER = "SITUNER";
  public static final String SOURCE_DVD = "SIDVD";
  public static final String SOURCE_CD = "SICD";
  public static final String SOURCE_BD = "SIBD";
  public static final String SOURCE_TV = "SITV";
  /**
   * SOURCE_SAT is a prefix of this value, so a startsWith test against SOURCE_SAT also matches
   * "SISAT/CBL"; only exact comparison keeps them apart.
   */
  public static final String SOURCE_SAT_CABLE = "SISAT/CBL";
  public static final String SOURCE_SAT = "SISAT";
  public static final String SOURCE_GAME = "SIGAME";
  public static final String SOURCE_AUX1 = "SIAUX1";
  public static final String SOURCE_AUX2 = "SIAUX2";
  public static final String SOURCE_VAUX = "SIV.AUX";
  /**
   * "SINET" is likewise a prefix of SOURCE_NET_USB, and SOURCE_USB ("SIUSB") is a prefix of both
   * USB/IPOD constants.
   */
  public static final String SOURCE_NET = "SINET";
  public static final String SOURCE_NET_USB = "SINET/USB";
  public static final String SOURCE_USB_IPOD = "SIUSB/IPOD";
  public static final String SOURCE_IRADIO = "SIIRADIO";
  public static final String SOURCE_SERVER = "SISERVER";
  /**
   * Holds the same text as SOURCE_USB_IPOD, so the two constants are interchangeable in any equals
   * check and cannot tell two sources apart; INPUT_TABLE also uses this text for two rows.
   */
  public static final String SOURCE_USB_IPOD_2 = "SIUSB/IPOD";
  public static final String SOURCE_FAVORITES = "SIFAVORITES";
  public static final String SOURCE_DOCK = "SIDOCK";
  /**
   * The zone favorite constants end in the digits 1 to 3, and their MEMORY forms are the same text
   * plus a space and "MEMORY".
   */
  public static final String ZONE_FAVORITE_1 = "ZMFAVORITE1";
  public static final String ZONE_FAVORITE_2 = "ZMFAVORITE2";
  public static final String ZONE_FAVORITE_3 = "ZMFAVORITE3";
  public static final String ZONE_FAVORITE_1_MEMORY = "ZMFAVORITE1 MEMORY";
  public static final String ZONE_FAVORITE_2_MEMORY = "ZMFAVORITE2 MEMORY";
  public static final String ZONE_FAVORITE_3_MEMORY = "ZMFAVORITE3 MEMORY";
  /**
   * The presets follow the same digit pattern, but their memory forms add " MEM" rather than "
   * MEMORY", so the two families cannot share one suffix rule.
   */
  public static final String SOUND_PRESET_1 = "NSP1";
  public static final String SOUND_PRESET_2 = "NSP2";
  public static final String SOUND_PRESET_3 = "NSP3";
  public static final String SOUND_PRESET_1_MEMORY = "NSP1 MEM";
  public static final String SOUND_PRESET_2_MEMORY = "NSP2 MEM";
  public static final String SOUND_PRESET_3_MEMORY = "NSP3 MEM";
  public static final String SOURCE_FVP = "SIFVP";
  /**
   * SOURCE_IRADIO_PRESET and SOURCE_IRADIO share only the prefix "SIIR", and INPUT_TABLE's I-RADIO
   * row uses this value, not SOURCE_IRADIO.
   */
  public static final String SOURCE_IRADIO_PRESET = "SIIRP";
  public static final String SOURCE_USB = "SIUSB";
  /**
   * "SIIPD" differs from the IPOD text inside "SIUSB/IPOD", so neither constant matches the other.
   */
  public static final String SOURCE_IPOD = "SIIPD";
  /**
   * These two strings reappear as the commands of the CH UP and CH DOWN rows in INPUT_TABLE.
   */
  public static final String CHANNEL_UP = "TPANUP";
  public static final String CHANNEL_DOWN = "TPANDOWN";
  /**
   * The tone commands carry their direction after a single space, so splitting "PSBAS UP" on the
   * space yields "PSBAS" and "UP".
   */
  public static final String BASS_UP = "PSBAS UP";
  public static final String BASS_DOWN = "PSBAS DOWN";
  public static final String TREBLE_UP = "PSTRE UP";
  public static final String TREBLE_DOWN = "PSTRE DOWN";
  /**
   * Unlike the bass and treble commands, the CVSW pair has no "PS" prefix.
   */
  public static final String CVSW_UP = "CVSW UP";
  public static final String CVSW_DOWN = "CVSW DOWN";
  public static final String DYNEQ_ON = "PSDYNEQ ON";
  public static final String DYNEQ_OFF = "PSDYNEQ OFF";
  /**
   * Each NS constant is "NS9" plus one character (0 to 4, X, Y or A to E), except NS_E, which is
   * "NSE" with no 9 and needs separate handling by code that expects the 9.
   */
  public static final String NS_90 = "NS90";
  public static final String NS_91 = "NS91";
  public static final String NS_92 = "NS92";
  public static final String NS_93 = "NS93";
  public static final String NS_94 = "NS94";
  public static final String NS_9X = "NS9X";
  public static final String NS_9Y = "NS9Y";
  public static final String NS_9A = "NS9A";
  public static final String NS_9B = "NS9B";
  public static final String NS_9C = "NS9C";
  public static final String NS_9D = "NS9D";
  public static final String NS_9E = "NS9E";
  public static final String NS_E = "NSE";
  /**
   * These four equal the first four entries of SOUND_MODE_NAMES in the same order and are the
   * commands of INPUT_TABLE's MOVIE, MUSIC, GAME and PURE rows.
   */
  public static final String SOUND_MODE_MOVIE = "MSMOVIE";
  public static final String SOUND_MODE_MUSIC = "MSMUSIC";
  public static final String SOUND_MODE_GAME = "MSGAME";
  public static final String SOUND_MODE_DIRECT = "MSDIRECT";
  /**
   * Each CODE constant is named after its own value, so changing a value without renaming it
   * leaves the name and value out of step.
   */
  public static final int CODE_1400 = 1400;
  public static final int CODE_1319 = 1319;
  public static final int CODE_1321 = 1321;
  public static final int CODE_1323 = 1323;
  public static final int CODE_1333 = 1333;
  public static final int CODE_1219 = 1219;
  public static final int CODE_1221 = 1221;
  public static final int CODE_1223 = 1223;
  public static final int CODE_1233 = 1233;
  public static final int CODE_1133 = 1133;
  public static final int CODE_1143 = 1143;
  public static final int CODE_1300 = 1300;
  public static final int CODE_1200 = 1200;
  public static final int CODE_1100 = 1100;
  public static final int CODE_800 = 800;
  public static final int CODE_838 = 838;
  public static final int CODE_843 = 843;
  public static final int CODE_853 = 853;
  public static final int CODE_1316 = 1316;
  /**
   * RemoteState.lastStoredCode starts at the literal 1317, equal to this constant but not linked
   * to it, so changing one leaves the other as it is.
   */
  public static final int CODE_1317 = 1317;
  /**
   * The INDEX constants 0, 1 and 2 each appear under two names, so either name of a pair gives the
   * same array position.
   */
  public static final int INDEX_0_A = 0;
  public static final int INDEX_0_B = 0;
  public static final int INDEX_1 = 1;
  public static final int INDEX_1_B = 1;
  public static final int INDEX_2 = 2;
  public static final int INDEX_2_B = 2;
  public static final int INDEX_3 = 3;
  public static final int INDEX_4 = 4;
  /**
   * The INDEX constants jump from 4 to 20, so no named constant covers 5 to 19.
   */
  public static final int INDEX_20 = 20;
  public static final int INDEX_21 = 21;
  /**
   * Being negative, INVALID_INDEX can never be a valid array position, so it marks a failed lookup
   * without clashing with a real index.
   */
  public static final int INVALID_INDEX = -1;
  /**
   * PWON and MUON are also the commands of INPUT_TABLE's POWER and MUTE rows; the opposite member
   * of each pair appears in no row.
   */
  public static final String VOLUME_UP_CMD = "MVUP";
  public static final String VOLUME_DOWN_CMD = "MVDOWN";
  public static final String MUTE_ON_CMD = "MUON";
  public static final String MUTE_OFF_CMD = "MUOFF";
  public static final String POWER_ON_CMD = "PWON";
  public static final String POWER_OFF_CMD = "PWOFF";
  /**
   * There are twelve entries, so valid positions are 0 to 11, and positions 0 to 3 equal the
   * SOUND_MODE constants above.
   */
  public static final String[] SOUND_MODE_NAMES = {"MSMOVIE", "MSMUSIC", "MSGAME", "MSDIRECT", "MSPURE DIRECT", "MSSTEREO", "MSDOLBY DIGITAL", "MSDTS SURROUND", "MSROCK ARENA", "MSJAZZ CLUB", "MSMATRIX", "MSVIRTUAL"};

  // Button definitions: input and button index, command, key, label and label resource
  public static final ButtonLookup[] INPUT_TABLE = new ButtonLookup[]{
      new ButtonLookup(0, 0, "NONE", "BTN", "DEMO", false, 0),
      new ButtonLookup(1, 8, "SISAT/CBL", "BTN1", "SAT", true, R.string.BTN_SAT),
      new ButtonLookup(2, 11, "SIDVD", "BTN2", "DVD", true, R.string.BTN_DVD),
      new ButtonLookup(3, 10, "SITUNER", "BTN3", "FM", true, R.string.BTN_FM),
      new ButtonLookup(4, 2, "SIUSB/IPOD", "BTN4", "USB", true, R.string.BTN_USB),
      new ButtonLookup(5, 7, "SIGAME", "BTN5", "GAME", true, R.string.BTN_GAME),
      new ButtonLookup(6, 5, "SINET", "BTN6", "NET", true, R.string.BTN_NET),
      new ButtonLookup(0, 3, "SIIRP", "BTN7", "I-RADIO", true, R.string.BTN_IRADIO),
      new ButtonLookup(0, 21, "SIFAVORITES", "BTN8", "FAV", true, R.string.BTN_FAV),
      new ButtonLookup(0, 1, "SIPHONO", "BTN9", "PHONO", true, R.string.BTN_PHONO),
      new ButtonLookup(7, 13, "SIBD", "BTN10", "BD", true, R.string.BTN_BD),
      new ButtonLookup(8, 9, "SITV", "BTN11", "TV", true, R.string.BTN_TV),
      new ButtonLookup(9, 6, "SIAUX1", "BTN12", "AUX", true, R.string.BTN_AUX),
      new ButtonLookup(0, 12, "SICD", "BTN13", "CD", true, R.string.BTN_CD),
      new ButtonLookup(0, 33, "SIDOCK", "BTN14", "DOCK", true, R.string.BTN_DOCK),
      new ButtonLookup(0, 37, "SISERVER", "BTN15", "SERVER", true, R.string.BTN_SERVER),
      new ButtonLookup(0, 4, "SIUSB/IPOD", "BTN16", "USB/IPOD", true, R.string.BTN_IPOD),
      new ButtonLookup(0, 38, "SINET/USB", "BTN17", "NET/USB", true, R.string.BTN_NET),
      new ButtonLookup(0, 39, "SIV.AUX", "BTN18", "VAUX", true, R.string.BTN_AUX),
      new ButtonLookup(0, 15, "PWON", "BTN19", "POWER", false, R.string.BTN_NONE),
      new ButtonLookup(0, 14, "MUON", "BTN20", "MUTE", false, R.string.BTN_NONE),
      new ButtonLookup(0, 24, "", "BTN21", "APP", false, R.string.BTN_NONE),
      new ButtonLookup(0, 29, "", "BTN22", "AUDIO", false, R.string.BTN_NONE),
      new ButtonLookup(0, 31, "", "BTN23", "ZONE", false, R.string.BTN_NONE),
      new ButtonLookup(0, 30, "", "BTN24", "INPUT", false, R.string.BTN_NONE),
      new ButtonLookup(0, 28, "", "BTN25", "", false, R.string.BTN_NONE),
      new ButtonLookup(0, 27, "", "BTN26", "PLAY", false, R.string.BTN_NONE),
      new ButtonLookup(0, 32, "", "BTN27", "STOP", false, R.string.BTN_NONE),
      new ButtonLookup(0, 26, "", "BTN28", "", false, R.string.BTN_NONE),
      new ButtonLookup(0, 25, "", "BTN29", "MP3", false, R.string.BTN_NONE),
      new ButtonLookup(0, 23, "TPANDOWN", "BTN30", "CH DOWN", false, R.string.BTN_NONE),
      new ButtonLookup(0, 22, "TPANUP", "BTN31", "CH UP", false, R.string.BTN_NONE),
      new ButtonLookup(0, 16, "", "BTN32", "", false, R.string.BTN_NONE),
      new ButtonLookup(0, 17, "MSMOVIE", "BTN33", "MOVIE", false, R.string.BTN_NONE),
      new ButtonLookup(0, 18, "MSMUSIC", "BTN34", "MUSIC", false, R.string.BTN_NONE),
      new ButtonLookup(0, 20, "MSGAME", "BTN35", "GAME", false, R.string.BTN_NONE),
      new ButtonLookup(0, 19, "MSDIRECT", "BTN36", "PURE", false, R.string.BTN_NONE),
      new ButtonLookup(0, 34, "ZMFAVORITE1", "BTN37", "FAV1", false, R.string.BTN_FAV1),
      new ButtonLookup(0, 35, "ZMFAVORITE2", "BTN38", "FAV2", false, R.string.BTN_FAV2),
      new ButtonLookup(0, 36, "ZMFAVORITE3", "BTN39", "FAV3", false, R.string.BTN_FAV3),
      new ButtonLookup(0, 40, "", "BTN40", "SOUND", false, R.string.BTN_NONE),
      new ButtonLookup(0, 41, "", "BTN41", "MEM", false, R.string.BTN_NONE),
      new ButtonLookup(0, 42, "", "BTN42", "SLEEP", false, R.string.BTN_SLEEP),
      new ButtonLookup(0, 43, "", "BTN43", "PRESET", false, R.string.BTN_PRESET)
  };
}
