package com.brivetor.android.sdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * One field of a fill-in form. type: 1 text, 2 checkbox, 3 select, 4 CPF, 5 date, 6 number,
 * 7 e-mail.
 */
public class FormField implements Serializable {

    public int type;
    /**
     * key, label, mask, error and pattern are null when the gateway leaves them out.
     */
    public String key;
    public String label;
    public String mask;
    public String error;
    public String pattern;
    /** The choices of a select. */
    public List<String> options;
}
