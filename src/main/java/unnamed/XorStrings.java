package unnamed;

public class XorStrings {
  /**
   * Decodes a string by xoring each char, from the last one backwards, with a rolling key.
   *
   * @param encoded the encoded string
   * @return the decoded string
   */
  public static String xorChars(String encoded) {
    char decoded;
    var chars = encoded.toCharArray();
    char key = 0x55;
    // An empty string gives -1 and returns unchanged.
    var index = (chars.length - 1);
    int position;
    for (position = index; position >= 0; position = index) {
      decoded = (char) (encoded.charAt(index) ^ key);
      // Masking with '?' (0x3F) keeps each later key within 0..63.
      key = (char) ((index ^ key) & '?');
      chars[index] = decoded;
      // Two chars per pass; this exit handles odd lengths.
      if (--index < 0) {
        break;
      }

      decoded = (char) (encoded.charAt(index) ^ key);
      key = (char) ((index ^ key) & '?');
      chars[index] = decoded;
      index--;
    }
    return new String(chars);
  }
}
