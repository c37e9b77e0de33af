/*
 * Formats and validates card, phone and identity-number input. addCardNumberFormatter attaches a
 * TextWatcher that regroups an EditText's text into blocks of four as the user types. Static
 * helpers check bank card numbers with a Luhn check digit, group or mask card and phone numbers,
 * and normalise phone strings. isInvalidIdCard chains format, region prefix, birth year and
 * weighted checksum tests, and each later test relies on the earlier ones having passed.
 */
package cn.albeza.android.yfbplugin.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证工具类
 */
public class CardNoFormatter
{
  public static CardNoFormatter instance;
  /**
   * Two-digit region prefixes accepted by hasValidProvince; an id whose first two digits are not
   * listed fails.
   */
  private String[] provinceCodes = {"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"};

  public static CardNoFormatter getInstance()
  {
    if (instance == null) {
      instance = new CardNoFormatter();
    }
    return instance;
  }

  public static void addCardNumberFormatter(final EditText cardNoField)
  {
    cardNoField.addTextChangedListener(new TextWatcher() {
      private char[] chars;
      int lastLength = 0;
      int currentLength = 0;

      boolean formatPending = false;
      int cursor = 0;
      private StringBuffer typeBufer = new StringBuffer();

      int oldSpaceCount = 0;

      @Override
      public void afterTextChanged(Editable s)
      {
        if (this.formatPending) {
          // The cursor position is read before the text is replaced, so it can be restored
          // afterwards.
          this.cursor = cardNoField.getSelectionEnd();

          // 去掉所有空格，删除后不前移下标
          for (int i = 0; i < this.typeBufer.length(); ) {
            if (this.typeBufer.charAt(i) == ' ') {
              this.typeBufer.deleteCharAt(i);
            } else {
              i++;
            }
          }
          int newSpaceCount = 0;

          // Inserting while scanning shifts later characters, so indexes 4, 9 and 14 already count
          // the spaces added before them: "123456789" becomes "1234 5678 9". At most six spaces
          // are added, so digits after the 24th follow the last space without further breaks.
          for (int i = 0; i < this.typeBufer.length(); i++) {
            if ((i == 4) || (i == 9) || (i == 14) || (i == 19) || (i == 24) || (i == 29)) {
              this.typeBufer.insert(i, ' ');
              newSpaceCount++;
            }
          }

          if (newSpaceCount > this.oldSpaceCount) {
            // Moves the cursor past newly added spaces. Typing a fifth digit after "1234" gives
            // "1234 5" with newSpaceCount 1 and oldSpaceCount 0, so the cursor goes from 5 to 6.
            // When spaces are removed, the cursor is not moved back.
            this.cursor = (newSpaceCount - this.oldSpaceCount + this.cursor);
          }
                    this.chars = new char[this.typeBufer.length()];
            this.typeBufer.getChars(0, this.typeBufer.length(), this.chars, 0);
                  String str = this.typeBufer.toString();
          // Clamps the cursor into 0..length so setSelection gets a valid index after spaces were
          // added or removed.
          if (this.cursor > str.length())
            this.cursor = str.length();
          else if (this.cursor < 0) {
            this.cursor = 0;
          }
          cardNoField.setText(str);
          Selection.setSelection(cardNoField.getText(), this.cursor);

          this.formatPending = false;
        }
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
        // Snapshots the length and space count before the edit and empties the buffer, so
        // onTextChanged appends only the new text.
        this.lastLength = s.length();
        if (this.typeBufer.length() > 0) this.typeBufer.delete(0, this.typeBufer.length());
        this.oldSpaceCount = 0;
        for (int i = 0; i < s.length(); i++)
          if (s.charAt(i) == ' ') {
            this.oldSpaceCount += 1;
          }
      }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.currentLength = s.length();
        this.typeBufer.append(s.toString());
        // Formatting is armed only for edits that change the length of text longer than three
        // characters. While afterTextChanged calls setText, formatPending is still true, so the
        // nested call takes the else branch and clears it. The nested afterTextChanged then does
        // nothing, which stops the recursion.
        if ((this.currentLength != this.lastLength) && 
          (this.currentLength > 3) && (!this.formatPending))
          this.formatPending = true;
        else
          this.formatPending = false;
      }
    });
  }

  private boolean checkStub(String cardNo, String stub, String length, String regex)
  {
    return false;
  }

  public static boolean isBankCardNo(String bankCardNo)
  {
    boolean isValid = false;
    if (TextUtils.isEmpty(bankCardNo) || !bankCardNo.matches("\\d+"))
    {
      return isValid;
    }

    // Only 16-digit numbers get the Luhn check. Numbers of 15 or 17+ digits pass unchecked, and
    // 14 or fewer fail, as does any entry with a character that is not a digit.
    if (bankCardNo.length() == 16) {
      // The first 15 digits give the expected check digit, which must equal the 16th character.
      char valCode = luhnCheckDigit(bankCardNo.substring(0, bankCardNo.length() - 1));
      if (bankCardNo.charAt(bankCardNo.length() - 1) == valCode)
        isValid = true;
    }
    else if (bankCardNo.length() > 14) {
      isValid = true;
    }
    return isValid;
  }

  public static char luhnCheckDigit(String str) {
    if ((str == null) || (str.trim().length() == 0) || 
      (!str.matches("\\d+"))) {
      throw new IllegalArgumentException("Bank card code must be number!");
    }

    // Digits are taken from the right, and every other one, starting with the rightmost, is
    // doubled and its two digits summed. For "7992739871" the total is 67, so the returned digit
    // is '3'; a total ending in 0 gives '0'.
    char[] cs = str.trim().toCharArray();
    int sum = 0;
    int k = 0;
    for (int i = cs.length - 1; i >= 0; i--) {
      int num = cs[i] - 48;
      if (k % 2 == 0) {
        num *= 2;
        num = num / 10 + num % 10;
      }
      sum += num;
      k++;
    }
    return sum % 10 == 0 ? '0' : (char)(10 - sum % 10 + 48);
  }

  public static String format(String str)
  {
    String s = "";
    if (TextUtils.isEmpty(str)) {
      return s;
    }
    int strLen = str.length();
    // "123456789" gives two full groups and one leftover digit, so it becomes "1234 5678 9"; a
    // length divisible by 4, such as 8, leaves a trailing space.
    int fullGroups = strLen / 4;
    int left = strLen % 4;
    for (int i = 0; i < fullGroups; i++) {
      s = s + str.substring(i * 4, (i + 1) * 4) + " ";
    }
    if (left > 0) {
      s = s + str.substring(fullGroups * 4);
    }
    return s;
  }

  public static String formatCardNo(String bankCardNo) {
    if (TextUtils.isEmpty(bankCardNo))
      return "";
    if (bankCardNo.length() < 15)
      return "未知卡号";
    // Keeps the first six and last four characters, so a 16-digit number shows 6 digits, 6
    // asterisks and 4 digits.
    return bankCardNo.substring(0, 6) + "******" + bankCardNo.substring(bankCardNo.length() - 4, bankCardNo.length());
  }

  public static boolean isMobileNo(String phone) {
    if (TextUtils.isEmpty(phone)) {
      return false;
    }
    // The whole string must be a 1, one digit from 3 to 8, then nine digits: 11 characters.
    return phone.matches("^[1][3-8]\\d{9}");
  }

  public static String maskPhone(String phone) {
    if (TextUtils.isEmpty(phone))
      return "";
    if (phone.length() < 11)
      return "未知手机号";
    return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
  }

  public static String removeWhitespace(String str)
  {
    if (str != null) {
      // \s* also matches the empty string, which replaceAll replaces with nothing, so every
      // whitespace run is removed and all other characters are kept.
      Pattern p = Pattern.compile("\\s*|\t|\r|\n");
      Matcher m = p.matcher(str);
      return m.replaceAll("");
    }
    return "";
  }

  public static String stripCountryCode(String phone)
  {
    if (TextUtils.isEmpty(phone)) {
      phone = "";
    }
    else if (phone.startsWith("+86")) {
      // Only a leading "+86" is removed; other country codes and a bare "86" prefix pass through
      // unchanged.
      phone = phone.substring(3);
    }
    return phone;
  }

  private boolean matchesIdFormat(String id)
  {
    // Accepts a non-zero first digit followed by 14 digits, by 17 digits, or by 16 digits and an X
    // in either case, so valid input is 15 or 18 characters long.
    return 
      id == null ? 
      false : 

      Pattern.matches("^[1-9]([0-9]{14}|[0-9]{17}|[0-9]{16}[Xx])$", id);
  }

  private boolean hasValidProvince(String id) {
    boolean isValidProvince = false;
    String provinceCode = id.substring(0, 2);
    for (String p : this.provinceCodes) {
      if (provinceCode.equals(p)) {
        isValidProvince = true;
        break;
      }
    }
    return isValidProvince;
  }

  private boolean isValidBirthDate(String id)
  {
    boolean isValidDate = false;
    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
    int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    int length = id.length();

    if (length == 15) {
      String year = id.substring(6, 8);
      String month = id.substring(8, 10);
      String day = id.substring(10, 12);

      // A 15-digit id holds a two-digit year that is read as 19xx, so "85" becomes 1985; only the
      // year is used, and ages 3 to 100 are accepted, with 3 to 150 for 18-digit ids.
      int age = currentYear - Integer.parseInt("19" + year);
      if ((age >= 3) && (age <= 100)) {
        isValidDate = true;
      }
    }

    if (length == 18) {
      String year = id.substring(6, 10);
      String month = id.substring(10, 12);
      String day = id.substring(12, 14);
      int age = currentYear - Integer.parseInt(year);
      if ((age >= 3) && (age <= 150)) {
        isValidDate = true;
      }
    }

    return isValidDate;
  }

  private boolean isValidIdChecksum(String id)
  {
    boolean isValidId = false;

    // convertTo18Digits widens 15-digit ids first; because it computes their check character with
    // the same weights and table, a 15-digit id always passes this step.
    if ((id = convertTo18Digits(id)).length() == 18) {
      int[] Wi = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

      String[] ValCodeArr = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };

      int sum = 0;

      for (int i = 0; i < 17; i++) {
        sum += Integer.parseInt(id.substring(i, i + 1)) * Wi[i];
      }

      // The weighted sum mod 11 indexes the check table; a sum of 57 gives index 2, so the 18th
      // character must then be X or x.
      if (!ValCodeArr[(sum % 11)].equalsIgnoreCase(id.substring(17, 18)))
        isValidId = false;
      else {
        isValidId = true;
      }
    } else {
      isValidId = false;
    }
    return isValidId;
  }

  private String convertTo18Digits(String id18)
  {
    if (id18.length() == 15)
    {
      int[] Wi = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

      String[] ValCodeArr = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };

      // Inserts "19" after the six-digit region code, making 17 digits before the computed check
      // character is appended.
      id18 = id18.substring(0, 6) + "19" + id18.substring(6);

      int sum = 0;

      for (int i = 0; i < 17; i++) {
        sum += Integer.parseInt(id18.substring(i, i + 1)) * Wi[i];
      }
      id18 = id18 + ValCodeArr[(sum % 11)];
    }

    return id18;
  }

  public boolean isInvalidIdCard(String idCard)
  {
    // The order of the short-circuit matters: the empty and format checks run first, so the
    // substring and parseInt calls in the later checks only see 15- or 18-character strings with
    // digits where they parse.
    return (TextUtils.isEmpty(idCard)) || 
      (!matchesIdFormat(idCard)) || 
      (!hasValidProvince(idCard)) || 
      (!isValidBirthDate(idCard)) ||
      (!isValidIdChecksum(idCard));
  }
}
