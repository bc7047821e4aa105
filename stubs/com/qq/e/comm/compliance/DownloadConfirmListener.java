/* Stand-in for the GDT/YLH ad SDK's com.qq.e.comm.compliance.DownloadConfirmListener, which no registry here serves.
 * The project only holds it as a setting, so it declares nothing. */
package com.qq.e.comm.compliance;

public interface DownloadConfirmListener {
}
