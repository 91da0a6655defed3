package com.dh.usdk.module.pay.internal.data

/** The base of a channel's prepay answer. */
open class BasePayEntity
