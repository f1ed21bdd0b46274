package com.mellevex.smrt.database;

/**
 * Callback whose onToggle receives the new on/off state and does nothing unless overridden.
 */
public abstract class ToggleListener
{
    public void onToggle( boolean isOn )
    {}
}
