package com.welvaren.sdk.share;

import com.welvaren.facebook.FBShareDoc;

/**
 * The assistant's name for the one Facebook share document (all its fields are static).
 */
public class AssisFBShareDoc extends FBShareDoc {
}
