/*
 * Plain holder of email settings whose HTML bodies are read by position through a count and an
 * index lookup.
 */
package com.jalriren.controls.utl.email;

import java.io.File;
import java.util.ArrayList;

public class EmailCfg{
    public ArrayList<String> htmlBodies;
    public ArrayList<File> htmlFiles;
    public String subject;
    public String emailForm;
    /**
     * An IndexOutOfBoundsException from the list is turned into "".
     */
    public String getBodyByIndex(int i){
        String ret = "";
        try{
        // htmlBodies must be set before this call, since a null list throws NullPointerException,
        // which is not caught.
        ret = htmlBodies.get(i);
        } catch(IndexOutOfBoundsException e) {}
        return ret;
    }

    public int getBodyCount(){
        return htmlBodies.size();
    }
}
