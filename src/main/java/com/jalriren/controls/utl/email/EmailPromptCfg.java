package com.jalriren.controls.utl.email;

/**
 * Plain data holder, so every field starts out null or zero.
 */
public class EmailPromptCfg{
    // This config defines days and string of select day(s) for email ignore day(s)
    public String title;
    public String msg;
    public int days;
    public String daysBtn;
    public String singleBtn;
}
