/*
 * Carries the outcome of a status check: what to do (nothing, prompt the user to change, or change
 * automatically), the target status code and the prompt text. The getters expose the code's string
 * form and its major and sub-state names. copy overwrites all three fields.
 */
package com.jalriren.controls.singleton;

import com.jalriren.controls.status.StatusEnum;

public class SingletonRet {
    String promptStr;
    /**
     * Stays null until setStatusCode is called. Until then, getCodeStr, getStatusCodeStr and the
     * state-name getters throw NullPointerException.
     */
    StatusEnum.CODE statusCode;
    public enum SGTN_RET
    {
        NONE,
        PROMPT_TO_CHANGE,
        AUTO_CHANGE
    }
    SGTN_RET ret= SGTN_RET.NONE;

    public void setRet(SGTN_RET ret)
    {
        this.ret=ret;
    }

    public SGTN_RET getRet()
    {
        return ret;
    }

    public void setStatusCode(StatusEnum.CODE statusCode)
    {
        this.statusCode=statusCode;
    }

    public String getCodeStr()
    {
        // Returns the same value as getStatusCodeStr.
        return statusCode.toString();
    }

    public void setPromptStr(String promptStr)
    {
        this.promptStr=promptStr;
    }

    public boolean isToPrompt()
    {
        return ret==SGTN_RET.PROMPT_TO_CHANGE;
    }

    public boolean isToChange()
    {
        return ret==SGTN_RET.AUTO_CHANGE;
    }

    public boolean isNone()
    {
        return ret==SGTN_RET.NONE;
    }
    public void setNone()
    {
        // Resets only the action. The status code and prompt text keep their values.
        ret= SGTN_RET.NONE;
    }

    public String getStatusCodeStr()
    {
        return statusCode.toString();
    }

    public String getMajorStateName()
    {
        return statusCode.getMajorStateName();
    }
    public String getSubStateName()
    {
        return statusCode.getSubStateName();
    }
    public String getPromptStr()
    {
        return promptStr;
    }

    public void copy(SingletonRet another)
    {
        this.ret=another.ret;
        this.promptStr=another.promptStr;
        this.statusCode=another.statusCode;
    }
}
