// Stand-in for the OpenVPN for Android library's config parser: it reads OpenVPN config text (directives,
// comments, inline blocks such as <ca>) and turns the remote into a VpnProfile.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final Map<String, List<String>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
                continue;
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder inline = new StringBuilder();
                while (true) {
                    String blockLine = br.readLine();
                    if (blockLine == null)
                        throw new ConfigParseError("No closing tag found for <" + tag + ">");
                    if (blockLine.trim().equals("</" + tag + ">"))
                        break;
                    inline.append(blockLine).append('\n');
                }
                options.put(tag, Arrays.asList(tag, inline.toString()));
            } else {
                // Splits on whitespace only, without the real parser's quote and backslash
                // handling. A repeated directive replaces the earlier one, whereas the real parser
                // keeps every remote.
                List<String> args = new ArrayList<>(Arrays.asList(line.split("\\s+")));
                options.put(args.get(0), args);
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<String> remote = options.get("remote");
        if (remote == null || remote.size() < 2)
            throw new ConfigParseError("No remote in the config");
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote.get(1);
        if (remote.size() > 2)
            profile.mServerPort = remote.get(2);
        return profile;
    }
}
