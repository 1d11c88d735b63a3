/*
 * Stand-in for the database framework's ILinkTableAdapter: a table that holds links.
 */
package com.zalnono.shared.database;

public interface ILinkTableAdapter extends ITableAdapter {
}
