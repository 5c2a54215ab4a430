/*
 * An empty type with no fields or methods, so instances carry nothing.
 */
package com.daltano.pe.dao.bean;

public class IndicatorStandard {
}
