package com.daltano.pe.base;

/**
 * Untyped reply envelope {"code","msg","data"}; see BaseResult.
 */
public class BaseResult3 extends BaseResult<Object> {
}
