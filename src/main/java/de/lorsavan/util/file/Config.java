/*
 * Keeps string settings in a map under lowercased keys, converts ints, booleans and files to and
 * from those strings, and moves the whole map to and from a text file of key=value lines. read
 * merges the file over what the map already holds, so a value from the file replaces a default
 * under the same lowercased key. write replaces the file with the current map.
 */
package de.lorsavan.util.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Config {
	
	private File conf_file;
	/**
	 * The defaults map itself, not a copy, is what set, read and remove change. Its keys must
	 * already be lowercase to be found, since every lookup lowercases the requested key first.
	 */
	private Map<String, String> conf_list;
	
	public Config() {
		this(null, new HashMap<String, String>());
	}
	
	public Config(File p_conf_file) {
		this(p_conf_file, new HashMap<String, String>());
	}
	
	public Config(Map<String, String> p_defaults) {
		this(null, p_defaults);
	}
	
	public Config(File p_conf_file, Map<String, String> p_defaults) {
		if (p_conf_file != null) {
			conf_file = p_conf_file;
		} else {
			conf_file = new File("config.txt");
		}
		conf_list = p_defaults;
	}
	
	public boolean setConf(File p_conf_file) {
		if (p_conf_file != null) {
			this.conf_file = p_conf_file;
			return true;
		}
		return false;
	}
	
	/**
	 * Empty keys and empty values are refused, matching read, which skips such lines.
	 */
	public boolean set(String p_key, String p_value) {
		if (p_key != null && p_key.length() > 0
				&& p_value != null && p_value.length() > 0) {
			String key = p_key.toLowerCase();
			this.conf_list.put(key, p_value);
			return true;
		}
		return false;
	}
	
	public boolean set(String p_key, int p_value) {
		if (p_key != null && p_key.length() > 0) {
			String key = p_key.toLowerCase();
			this.conf_list.put(key, String.valueOf(p_value));
			return true;
		}
		return false;
	}
	
	public boolean set(String p_key, File p_value) {
		if (p_key != null && p_key.length() > 0
				&& p_value != null) {
			String key = p_key.toLowerCase();
			this.conf_list.put(key, p_value.getAbsolutePath());
			return true;
		}
		return false;
	}
	
	public boolean set(String p_key, boolean p_value) {
		if (p_key != null && p_key.length() > 0) {
			String key = p_key.toLowerCase();
			if (p_value) {
				this.conf_list.put(key, "true");
			} else {
				this.conf_list.put(key, "false");
			}
			return true;
		}
		return false;
	}
	
	public String get(String p_key) {
		if (p_key != null) {
			String key = p_key.toLowerCase();
			return this.conf_list.get(key);
		}
		return null;
	}
	
	/**
	 * Gives -1 both for a missing key and for a value that is not an int, such as "12a" or
	 * "3000000000". Check isKey when a stored -1 matters.
	 */
	public int getInt(String p_key) {
		if (p_key != null) {
			String key = p_key.toLowerCase();
			if (this.conf_list.containsKey(key)) {
				try {
					return Integer.parseInt(this.conf_list.get(key));
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}
	
	public File getFile(String p_key) {
		if (p_key != null) {
			String key = p_key.toLowerCase();
			if (this.conf_list.containsKey(key)) {
				return new File(this.conf_list.get(key));
			}
		}
		return null;
	}
	
	public boolean getBool(String p_key) {
		if (p_key != null) {
			String key = p_key.toLowerCase();
			if (this.conf_list.containsKey(key)) {
				// Case-insensitive, so "TRUE" gives true; any other value, such as "yes" or "1",
				// gives false.
				return this.conf_list.get(key).toLowerCase().equals("true");
			}
		}
		return false;
	}
	
	public boolean isKey(String p_key) {
		if (p_key != null) {
			String key = p_key.toLowerCase();
			return this.conf_list.containsKey(key);
		}
		return false;
	}
	
	public Set<String> getKeys() {
		return this.conf_list.keySet();
	}
	
	public boolean remove(String p_key) {
		if (p_key != null) {
			String key = p_key.toLowerCase();
			if (this.conf_list.containsKey(key)) {
				this.conf_list.remove(key);
				return true;
			}
		}
		return false;
	}
	
	public boolean read() {
		if (!this.conf_file.exists()) {
			return false;
		}
		BufferedReader read_file = null;
		String line = null;
		try {
			read_file = new BufferedReader(new FileReader(this.conf_file));
			while ((line = read_file.readLine()) != null) {
				// Splitting at most once keeps later equals signs in the value: "url=a=b" gives
				// key "url" and value "a=b". Lines without '=' or with an empty side are skipped,
				// and nothing is trimmed.
				String[] temp = line.split("=", 2);
			    if (temp.length == 2
			    		&& temp[0].length() > 0
			    		&& temp[1].length() > 0) {
			    	this.conf_list.put(temp[0].toLowerCase(), temp[1]);
			    }
			}
			read_file.close();
		} catch (Exception e) {
			return false;
		} finally {
			 if (read_file != null) try { read_file.close(); } catch (IOException e) {}
		}
		return true;
	}
    
    public boolean write() {
    	BufferedWriter write_file = null;
        try {
            if (!this.conf_file.exists()) {
            	this.conf_file.createNewFile();
            }
            // Opening without append truncates the file, so it holds exactly the current entries,
            // in the map's iteration order.
            write_file = new BufferedWriter(new FileWriter(this.conf_file, false));
            for (String key : this.conf_list.keySet()) {
            	write_file.write(key + "=" + this.conf_list.get(key));
            	write_file.newLine();
            }
        } catch (IOException e) {
        	return false;
        } finally {
			 if (write_file != null) try { write_file.close(); } catch (IOException e) {}
        }
        return true;
    }
}
