/*
 * A marker type for callbacks passed to BaseModule's internal calls; it declares no members.
 */
package com.dh.usdk.core.internal.interfaces.callback

interface IInternalCallback
