package com.sinch.verification.internal.sms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the code in an SMS by the template the service sends, e.g. "Your code is {{CODE}}": the
 * template's text must appear as it is, and the letters and digits at the placeholder are the code.
 */
class SmsTemplateMatcher {
    private static final String CODE_PLACEHOLDER = "{{CODE}}";

    private final Pattern mPattern;

    SmsTemplateMatcher(String template) {
        mPattern = Pattern.compile(Pattern.quote(template).replace(CODE_PLACEHOLDER, "\\E([A-Za-z0-9]+)\\Q"));
    }

    /**
     * @return the code, or null when the message does not follow the template
     */
    String codeFromMessage(String message) {
        Matcher matcher = mPattern.matcher(message);
        return matcher.find() ? matcher.group(1) : null;
    }
}
