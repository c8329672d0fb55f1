// Stand-in for AndroidAutoSize's CancelAdapt (me.jessyan.autosize.internal), which no registry here serves.
// A marker: an Activity or Fragment implementing it is left out of AutoSize's screen adaptation.
// This build has no AutoSize, so nothing reads it.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
