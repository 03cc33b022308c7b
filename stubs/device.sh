#!/bin/bash
# Device stand-in: runs a command as if on a 4-core phone's CPU statistics. The small cpufreq
# tree in stubs/sysfs is copied to a fresh temporary folder (so nothing a run changes reaches the
# repository) and bound over /sys/devices/system/cpu in a private mount namespace (unshare -m);
# the command, and the sh and cat it starts, read that tree. Nothing outside the namespace
# changes. Needs root. Works from any folder; arguments pass through unchanged.
# Usage: stubs/device.sh COMMAND [ARGUMENT...]
set -e

if [ "$(id -u)" -ne 0 ]; then
	echo "device.sh: must run as root (unshare -m and mount --bind need it)" >&2
	exit 1
fi
if [ $# -eq 0 ]; then
	echo "usage: device.sh COMMAND [ARGUMENT...]" >&2
	exit 2
fi

here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
tree="$(mktemp -d)"
cp -R "$here/sysfs/." "$tree/"

status=0
unshare -m sh -c 'tree="$1"; shift; mount --bind "$tree" /sys/devices/system/cpu && exec "$@"' device.sh "$tree" "$@" || status=$?
rm -rf "$tree"
exit $status
