/*
 * Serializable pair of a string id and untyped data.
 */
package com.jalriren.data_model;

import java.io.Serializable;

public class Route  implements Serializable
{
    public String id;
    public Object data;

    public Route initialize() {
        return this;
    }
}
