/*
 * Abstract Service base with no members, which ShortcutsService extends.
 */
package app.torvalix

import android.app.Service

abstract class ServiceBase : Service()
