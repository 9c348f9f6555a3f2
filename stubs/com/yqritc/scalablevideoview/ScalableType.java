// Stand-in for the ScalableVideoView library's scale types, which no registry here serves:
// only the type this app uses.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    CENTER_CROP
}
