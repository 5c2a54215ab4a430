package com.daltano.pe.base;

/**
 * The envelope that ApiService returns; see BaseResult.
 */
public class BaseResult2<T> extends BaseResult<T> {
}
