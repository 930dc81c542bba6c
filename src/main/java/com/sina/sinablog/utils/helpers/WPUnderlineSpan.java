package com.sina.sinablog.utils.helpers;

import android.text.style.UnderlineSpan;

/**
 * The underline that the editor's underline button sets, told apart from underlines pasted in.
 */
public class WPUnderlineSpan extends UnderlineSpan {
}
