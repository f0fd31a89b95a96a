/*
 * Serializable abstract base that gives each subclass a public integer id field and a fixed
 * serialVersionUID.
 */
package com.tencent.gallerymanager.business.basedatamanager.utils;

import java.io.Serializable;

public abstract class BaseEntity
        implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    public BaseEntity()
    {
    }
    
    public int id;
}
