package com.jalriren.controls.utl.email;

import java.io.File;
import java.util.ArrayList;

public class EmailCfg{
    public ArrayList<String> htmlBodies;
    public ArrayList<File> htmlFiles;
    public String subject;
    public String emailForm;
    /**
     * Only ArrayIndexOutOfBoundsException is caught, so an IndexOutOfBoundsException from the list
     * is not turned into "".
     */
    public String getBodyByIndex(int i){
        String ret = "";
        try{
        ret = htmlBodies.get(i);
        } catch(ArrayIndexOutOfBoundsException e) {}
        return ret;
    }

    /**
     * Throws NullPointerException while htmlBodies is still null.
     */
    public int getBodyCount(){
        return htmlBodies.size();
    }
}
