/*
 * An exception with only a message, which init methods hand to their failure lambda.
 */
package com.dh.ulibrary.common.exception

class InitException(msg: String) : Exception(msg)
