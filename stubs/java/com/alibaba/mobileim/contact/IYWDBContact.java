/*
 * Stand-in for OpenIM's cached contact: a contact of the contact service's cache.
 */
package com.alibaba.mobileim.contact;

public interface IYWDBContact extends IYWContact {
}
