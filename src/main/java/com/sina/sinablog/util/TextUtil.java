/*
 * Holds string helpers. Two of them clean blog HTML, using Perl-style substitutions from Perl5Util
 * and java.util.regex replacements. Four check the format of an email, mobile number, username or
 * postal code. Every checker returns false for null or empty input before matching.
 */
package com.sina.sinablog.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.oro.text.perl.Perl5Util;

public class TextUtil {
    public static String stripHtmlTags(String str) {
        StringBuffer strbuf = new StringBuffer();
        Perl5Util matcher = new Perl5Util();

        // Deletes every tag with optional leading slashes and no inner angle brackets, in all
        // lines and any case; "<b>hi</b>" becomes "hi".
        String expr = "s#<[/]*?[^<>]*?>##gmi";
        matcher.substitute(strbuf, expr, str);
        str = strbuf.toString();
        strbuf.setLength(0);

        return str;
    }

    //将html中的(Bbr,/ Bbr, br  )=>p
    public static String normalizeHtml(String str) {
        StringBuffer strbuf = new StringBuffer();
        Perl5Util matcher = new Perl5Util();

        str = str.replaceAll("&nbsp;", " ");

        // Turns the br variants into a uniform "<br>", so the later replacements only need to
        // match one spelling.
        String expr = "s#<[/]*?(br|/\\s*?br|br \\s*?/)[^<>]*?>#<br>#gmi";
        matcher.substitute(strbuf, expr, str);
        str = strbuf.toString();
        strbuf.setLength(0);

        // The later steps depend on this order: spaces around breaks go first, then empty
        // paragraphs or divs become breaks, then repeats collapse. Only then do all breaks turn
        // into "<p/>". Example: "<br> <br><br>" becomes "<br>" and finally "<p/>".
        str = str.replaceAll("(\\s*+<br>\\s*+)", "<br>");
        str = str.replaceAll("(?i)<p>\\s*?(\\s*?|<wbr>|<br>)\\s*+</p>", "<br>");
        str = str.replaceAll("(?i)<div>\\s*?(<wbr>|<br>)\\s*+</div>", "<br>");
        str = str.replaceAll("(<br>)\\1+", "$1");
        str = str.replaceAll("<br>", "<p/>");

        // Removes every style="..." attribute; the following lines drop img style, font size and
        // table width attributes.
        str = str.replaceAll("(?i)style\\s*=\".*?\"", "");
        str = str.replaceAll("(?i)(<img[^>]*?)\\s+style\\s*:\".*?\"", "$1");
        str = str.replaceAll("(?i)(<font[^>]*?)\\s+size\\s*=\".*?\"", "$1");
        str = str.replaceAll("(?i)(<table[^>]*?)\\s+width\\s*=\".*?\"", "$1");

        // 过滤空的 <td></td>
        String expr2 = "(?i)<td[^>]*?>\\s*+</td>";
        str = str.replaceAll(expr2, "");

        return str;
    }

    //验证邮箱地址
    public static boolean isEmail(String str) {
        if (TextUtils.isEmpty(str)) return false;
        Pattern emailPatter = Pattern.compile("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        Matcher emailMatcher = emailPatter.matcher(str);
        return emailMatcher.matches();
    }

    //验证手机号码有效性
    public static boolean isPhoneNumber(String phone) {

        if (TextUtils.isEmpty(phone))
            return false;

        // Requires exactly 11 digits starting with 1. "13800000000" passes; a 10-digit string
        // fails.
        Pattern pattern = Pattern.compile("^(1[0-9])\\d{9}$");

        Matcher matcher = pattern.matcher(phone);

        return matcher.matches();
    }

    //验证用户名有效性
    public static boolean isValidUsername(String username) {

        if (TextUtils.isEmpty(username))
            return false;

        // 只允许字母（a-z,A-Z）,数字（0-9），下划线（_），中划线（-），中文。
        return username.matches("[a-zA-Z0-9_\\-\\u4e00-\\u9fa5]+");
    }

    // 验证邮政编码
    public static boolean isZipCode(String zipcode) {
        if (TextUtils.isEmpty(zipcode))
            return false;
        // matches() needs the whole string to be six digits, so "100000" passes and "1000000"
        // fails.
        Pattern pattern = Pattern.compile("[0-9]\\d{5}(?!\\d)");
        Matcher matcher = pattern.matcher(zipcode);
        return matcher.matches();
    }

}
