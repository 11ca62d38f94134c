package io.gitee.putaoo.easypay;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The buyer's side of a payment on the stand-in (stubs/StandIn.java): opens a pay URL, and follows
 * the pay link on a page.
 */
final class Buyer {

    static String open(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    static String payOnPage(String page) throws IOException {
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        if (!link.find()) {
            throw new IllegalStateException("no pay link on " + page);
        }
        return open(link.group(1));
    }
}
