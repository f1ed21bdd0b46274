/*
 * Checked exception for cipher failures, with or without a detail message.
 */
package com.mellevex.smrt.crypto;

public class CipherException extends Exception
{

    public CipherException()
    {
        super();
    }

    public CipherException( String detailMessage )
    {
        super( detailMessage );
    }

}
