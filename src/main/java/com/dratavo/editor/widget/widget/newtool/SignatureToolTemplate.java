/*
 * Template type shared by the curve, image and text signature properties.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Template;

public class SignatureToolTemplate extends Template {
}
