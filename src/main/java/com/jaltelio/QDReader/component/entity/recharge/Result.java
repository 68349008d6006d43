/*
 * Splits a raw result string on semicolons and hands each part to valueOf, which strips the key,
 * the equals sign and the braces.
 */
package com.jaltelio.QDReader.component.entity.recharge;

/**
 * The result string of an Alipay payment, "resultStatus={9000};memo={...};result={...}", split
 * into its parts. A part that is missing stays null.
 */
public class Result {
    public String resultStatus;
    public String memo;
    public String result;

    public Result(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        if (part.startsWith(prefix) && part.endsWith("}")) {
            // For example, resultStatus={9000} gives 9000, while a part without the braces, such
            // as memo=x, gives null.
            return part.substring(prefix.length(), part.length() - 1);
        }
        return null;
    }
}
