/*
 * An empty type with no fields or methods, so instances carry no data.
 */
package com.daltano.pe.dao.bean;

public class Category {
}
