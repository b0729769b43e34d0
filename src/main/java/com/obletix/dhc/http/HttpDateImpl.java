/*
 * Parses date header text into a Date, trying the Apache HttpClient date formats first and ISO
 * 8601 second; null input, or text neither accepts, yields null.
 */
package com.obletix.dhc.http;

import com.fasterxml.jackson.databind.util.ISO8601Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

import org.apache.http.client.utils.DateUtils;
import org.sprintapi.dhc.net.http.HttpDate;

public class HttpDateImpl implements HttpDate {

    @Override
    public Date valueOf(String text) {
        if (text == null) {
            return null;
        }

        try {
            Date date = DateUtils.parseDate(text);

            if (date != null) {
                return date;
            }

            // Reached only when DateUtils.parseDate returns null; ISO8601Utils signals failure
            // with a ParseException, caught below.
            return ISO8601Utils.parse(text, new ParsePosition(0));
        } catch (ParseException e) {
            return null;
        }
    }
}
