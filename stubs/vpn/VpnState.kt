// Stand-in for the VPN engine's state: no engine runs here, so no tunnel is up.
package vpn

object VpnState {
    fun isActive() = false
}
