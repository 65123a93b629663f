package com.belmemex.forms.events;

/**
 * Listener of the "apply" event of an input.
 */
public interface IApplyListener
{
    public void doApply(ApplyEvent event);
}
