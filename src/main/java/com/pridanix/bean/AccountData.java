/*
 * One saved account row as plain public fields.
 */
package com.pridanix.bean;

/**
 * A saved account of account_table: its row id, shown name and plain password.
 */
public class AccountData {
    public String id;
    public String userName;
    public String password;
}
