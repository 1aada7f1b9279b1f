package com.sn.core.managers;

/**
 * List manager type named by SNXListListener; nothing in the app creates one.
 */
public class SNXListManager<T> {
}
