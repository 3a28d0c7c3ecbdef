// Stand-in for AndroidAutoSize: activities implementing it keep the system density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
