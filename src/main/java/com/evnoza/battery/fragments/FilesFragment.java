/*
 * Browses a private store of hidden files and folders kept by a content provider, and runs copy,
 * move, delete and unhide on them. Folder rows live in a Paths table and file rows in a Files
 * table; both are listed together through an FS view filtered by parent id. A stack of folder ids,
 * with null meaning the top level, decides which folder the loader queries: opening a folder
 * pushes its id and back pops it. Tapping a row's icon adds it to or removes it from a selection,
 * and the tool buttons turn that selection into Command objects. Copy and move are stored and run
 * only on paste, with the folder then shown as destination; delete and unhide run right after a
 * confirmation dialog.
 */
package com.evnoza.battery.fragments;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoza.battery.App;
import com.evnoza.battery.AppTheme;
import com.evnoza.battery.R;
import com.evnoza.battery.activities.MainActivity;
import com.evnoza.battery.adapters.FSCursorAdapter;
import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.battery.providers.HiddenData;
import com.evnoza.utilities.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.UUID;

/**
 * Serves as its own loader callback: openDirectory and goBack restart the loader, onCreateLoader
 * reads the top of history to build the query, and onLoadFinished hands the resulting cursor to
 * the adapter.
 */
public class FilesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Visited folder ids, with the folder on screen on top. A null entry stands for the top level,
	 * and onBackPressed keeps the bottom entry so the stack is never emptied from the UI.
	 */
	private Stack<Long> history = new Stack<Long>();
	private FSCursorAdapter adapter;
	private ListView list;
	private TextView empty;
	private RelativeLayout hints;
	/**
	 * Items picked by tapping row icons. Membership tests go through FileDescriptor.equals, so a
	 * folder and a file with the same id count as different entries.
	 */
	private List<FileDescriptor> selected = new ArrayList<FilesFragment.FileDescriptor>();
	
	/**
	 * Reused for every bindView call to test membership without allocating per row. Its fields are
	 * overwritten on each bind, so no listener may keep a reference to it.
	 */
	FileDescriptor dummy = new FileDescriptor();
	/**
	 * Copy or move command waiting for paste; it is set by the copy and move buttons and cleared
	 * after a paste, a delete or an unhide.
	 */
	Command pendingCommand;
	
	/**
	 * Built in onCreateView; animateIn slides the tools bar up from 100 pixels below its place
	 * over 100 ms.
	 */
	Animation animateIn;
	Animation animateOut;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_files, null, false);
		AppTheme.apply(view);
		
		this.hints = (RelativeLayout) view.findViewById(R.id.hints);
		
		this.list = (ListView) view.findViewById(R.id.list);
		this.empty = (TextView) view.findViewById(R.id.empty);
		this.list.setEmptyView(this.empty);
		
		// Wraps the shared adapter so each bound row shows whether it is selected and gets an icon
		// listener that toggles selection.
		this.adapter = new FSCursorAdapter(getActivity(), null) {
			@Override
			public void bindView(final View itemView, Context context, Cursor cursor) {
				super.bindView(itemView, context, cursor);
				// The id and type are captured in finals because list rows are recycled; the
				// listener must act on the row's data at bind time, not on whatever the view shows
				// later.
				final long id = cursor.getLong(cursor.getColumnIndex("_id"));
				final int type = cursor.getInt(cursor.getColumnIndex("type"));
				
				dummy.id = id;
				dummy.type = type;
				
				// Sets the checked state both ways, since a recycled view may still carry the
				// check mark of the row it showed before.
				if(selected.contains(dummy)) { ((Checkable) itemView).setChecked(true);	} 
				else { ((Checkable) itemView).setChecked(false); }
				
				itemView.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fresh descriptor is stored instead of dummy, because dummy changes on
						// the next bind and would corrupt the selection list.
						FileDescriptor descriptor = new FileDescriptor();
						descriptor.id = id;
						descriptor.type = type;
						if(selected.contains(descriptor)) {
							selected.remove(descriptor);
							if(itemView instanceof Checkable) { ((Checkable) itemView).setChecked(false); }
						} else {
							selected.add(descriptor);
							if(itemView instanceof Checkable) { ((Checkable) itemView).setChecked(true); }
						}
						// Only ever reveals the tools bar; nothing in this class hides it again
						// once items are deselected.
						showToolsIfNeeded();
					}
				});
			}
		};
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id argument is the adapter's row id, which a cursor adapter takes from the
				// _id column, so it names the Paths row for folders and the Files row for files.
				Cursor cursor = (Cursor) adapter.getItem(position);
				int indexType = cursor.getColumnIndex("type");
				
				// 1 = folder, 2 = file
				int type = cursor.getInt(indexType);
				switch(type) {
					case 1:
						openDirectory(id);
						break;
						
					case 2:
						openFile(id);
						break;
				}
			}
		});
		
		view.findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createDirectory();
			}
		});
		view.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copySelectedFiles();
			}
		});
		view.findViewById(R.id.move).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveSelectedFiles();
			}
		});
		view.findViewById(R.id.paste).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pasteSelectedFiles();
			}
		});
		view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelectedFiles();
			}
		});
		view.findViewById(R.id.unhide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unhideSelectedFiles();
			}
		});
		view.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showHelp(R.id.help_files);
			}
		});
		
		// When the view is recreated while history already has entries, the folder on top is shown
		// again; openDirectory will not push it a second time because it equals the top.
		if(history.size() == 0) {
			openDirectory(null);
		} else {
			openDirectory(history.peek());
		}
		
		// TranslateAnimation takes fromX, toX, fromY, toY, so only the vertical offset changes:
		// 100 to 0 for sliding in and 0 to 100 for sliding out.
		animateIn = new TranslateAnimation(0, 0, 100, 0);
		animateIn.setDuration(100);
		animateOut = new TranslateAnimation(0, 0, 0, 100);
		animateOut.setDuration(100);
		
		return view;
	}
	
	/**
	 * Pushes id only when it differs from the top, then restarts the loader so onCreateLoader sees
	 * the new top. The null check recreates the stack if it was ever lost.
	 */
	public void openDirectory(Long id) {
		if (history == null) {
			history = new Stack<Long>();
		}
		
		// The ternary compares boxed Longs without calling equals on a null top. For example, with
		// 5 on top, opening 5 pushes nothing and opening 7 pushes 7; with null on top, opening
		// null pushes nothing.
		if(history.isEmpty() || (history.peek() == null ? id != null : !history.peek().equals(id))) {
			this.history.push(id);
		}
		
		// restartLoader drops the old loader and its query, so the new selection on parent takes
		// effect; initLoader would reuse the old query.
		getActivity().getSupportLoaderManager().restartLoader(R.id.loader_files, null, this);
	}
	
	/**
	 * Looks up the file row and asks another app to view it through this provider's own content
	 * URI with the stored MIME type, so the hidden bytes are read via the provider rather than a
	 * file path. When no app can handle that type, the user may choose a general type instead.
	 */
	public void openFile(Long id) {
		ContentResolver resolver = getActivity().getContentResolver();
		Cursor fileCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), null, null, null, null);
		if(fileCursor != null) {
			if(fileCursor.moveToFirst()) {
				int indexName = fileCursor.getColumnIndex("name");
				int indexType = fileCursor.getColumnIndex("type");
				int indexPath = fileCursor.getColumnIndex("path");
				int indexFile = fileCursor.getColumnIndex("file");
				
				String valueName = fileCursor.getString(indexName);
				String valueType = fileCursor.getString(indexType);
				String valuePath = fileCursor.getString(indexPath);
				String valueFile = fileCursor.getString(indexFile);
				
				if(valuePath != null) {
					Cursor pathCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, Long.parseLong(valuePath)), null, null, null, null);
					if(pathCursor != null) {
						if(pathCursor.moveToFirst()) {
							int indexPathPath = pathCursor.getColumnIndex("path");
							String valuePathPath = pathCursor.getString(indexPathPath);
							Uri.fromFile(FileSystemHelper.getAbsoluteFile(valuePathPath, valueFile));
						}
						pathCursor.close();
					}
				} else {
					Uri.fromFile(FileSystemHelper.getAbsoluteFile(valueFile));
				}
				
				final Intent intent = new Intent(Intent.ACTION_VIEW)
						.setDataAndType(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), valueType);
				// Without this flag the receiving app could not read the provider URI it is
				// handed.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				
				PackageManager pm = getActivity().getPackageManager();
				// An empty result means startActivity would throw, so the fallback dialog is shown
				// instead.
				List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
				if(!activities.isEmpty()) {
					if(!App.Settings.isCloseOnFileOpenEnabled()) {
						((MainActivity) getActivity()).setAllowKill(false);
					}
					getActivity().startActivity(intent);
				} else {
					AlertDialog.Builder error = new AlertDialog.Builder(getActivity())
							.setTitle(valueName)
							.setMessage("No activity capable of opening this file was found")
							.setPositiveButton("Open as...", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
											.setTitle("Open as...")
											.setItems(new CharSequence[]{"Text file", "Image file", "Video file", "Music File"}, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if(!App.Settings.isCloseOnFileOpenEnabled()) {
														((MainActivity) getActivity()).setAllowKill(false);
													}
													
													// The choice index follows the item order above: 0
													// text, 1 image, 2 video, 3 audio. The data stays
													// the provider URI; only the MIME type is replaced
													// on the same final intent.
													switch(which) {
														case 0: 
															intent.setDataAndType(intent.getData(), "text/*");
															getActivity().startActivity(intent);
															break;
					
														case 1: 
															intent.setDataAndType(intent.getData(), "image/*");
															getActivity().startActivity(intent);
															break;
					
														case 2 :
															intent.setDataAndType(intent.getData(), "video/*");
															getActivity().startActivity(intent);
															break;
														case 3 :	
															intent.setDataAndType(intent.getData(), "audio/*");
															getActivity().startActivity(intent);
															break;
													}
												}			
											})
											.setNegativeButton(R.string.label_cancel, null);
									builder.show();
								}
							})
							.setNegativeButton(R.string.label_cancel, null);
					error.show();
				}
			}
			fileCursor.close();
		}
	}
	
	/**
	 * Asks for a folder name and passes the text unchanged to createDirectory(String); no check is
	 * made here for duplicates.
	 */
	public void createDirectory() {
		final EditText input = new EditText(getActivity());
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
			.setTitle("Create Folder")
			.setView(input)
			.setPositiveButton(R.string.label_create, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					createDirectory(input.getText().toString());
				}
			})
			.setNegativeButton(R.string.label_cancel, null);
		dialog.show();
	}
	/**
	 * Creates a folder inside the folder shown now. The user's name goes only into the row; on
	 * disk the directory gets a random UUID, so two folders with the same display name never share
	 * a directory.
	 */
	public void createDirectory(String name) {
		Long parent = history.peek();
		
		ContentValues pathValues = new ContentValues();
		pathValues.put("name", name);
		// At the top level parent is null, so the column is left out of the insert instead of
		// getting a value.
		if(parent != null) pathValues.put("parent", parent);
		
		String path = UUID.randomUUID().toString();
		
		File file = new File(new File(App.Settings.getBaseFilePath(), App.Settings.getRootFilePath()), path);
		if(!file.exists()) {
			file.mkdir();
		}
		
		File rootFile = new File(new File(App.Settings.getBaseFilePath()), App.Settings.getRootFilePath());
		// Stores the path relative to the root folder. For example, with base /b and root r, a
		// directory /b/r/abc is saved as /abc; the other commands join this value with a file name
		// to find files inside the folder.
		pathValues.put("path", file.getAbsolutePath().replace(rootFile.getAbsolutePath(), ""));
		getActivity().getContentResolver().insert(HiddenData.Tables.Paths.CONTENT_URI, pathValues);
	}
	
	
	public void copyFile(FileDescriptor file) {
		pendingCommand = Commands.copy(getActivity(), file);
		showCopyHelp();
	}
	public void copySelectedFiles() {
		if(selected.size() == 0) {
			Toast.makeText(getActivity(), "Nothing selected.", Toast.LENGTH_SHORT).show();
		} else {
			// Copying into an array takes a snapshot, so later taps that change the selection do
			// not change what the stored command will copy.
			FileDescriptor[] descriptors = new FileDescriptor[selected.size()];
			selected.toArray(descriptors);
			pendingCommand = Commands.copy(getActivity(), descriptors);
			showCopyHelp();
		}
	}
	
	public void moveFile(FileDescriptor file) {
		pendingCommand = Commands.move(getActivity(), file);
		showMoveHelp();
	}
	public void moveSelectedFiles() {
		if(selected.size() == 0) {
			Toast.makeText(getActivity(), "Nothing selected.", Toast.LENGTH_SHORT).show();
		} else {
			FileDescriptor[] descriptors = new FileDescriptor[selected.size()];
			selected.toArray(descriptors);
			pendingCommand = Commands.move(getActivity(), descriptors);
			showMoveHelp();
		}
	}
	
	/**
	 * Runs the stored copy or move with the folder on screen as destination. Folders are given
	 * type 1, and the top level becomes id -1, the value the commands test for.
	 */
	public void pasteSelectedFiles() {
		if(pendingCommand != null) {
			if(pendingCommand instanceof Command.MoveCommand) {
				FileDescriptor destination = new FileDescriptor();
				Long parentId = history.peek();
				// For example, at the top level history.peek() is null and the destination id is
				// -1; inside folder 7 it is 7.
				destination.id = parentId != null ? parentId : -1;
				destination.type = 1;
				
				((Command.MoveCommand) pendingCommand).setDestination(destination);
				pendingCommand.execute();
				// Items just handled are dropped from the selection and the list is rebound so
				// their check marks clear; the field access works because the command classes are
				// nested in this class.
				selected.removeAll(Arrays.asList(((Command.MoveCommand) pendingCommand).descriptors));
				adapter.notifyDataSetChanged();
				showToolsIfNeeded();
				pendingCommand = null;
			} else if(pendingCommand instanceof Command.CopyCommand) {
				FileDescriptor destination = new FileDescriptor();
				Long parentId = history.peek();
				destination.id = parentId != null ? parentId : -1;
				destination.type = 1;

				((Command.CopyCommand) pendingCommand).setDestination(destination);
				pendingCommand.execute();
				selected.removeAll(Arrays.asList(((Command.CopyCommand) pendingCommand).descriptors));
				adapter.notifyDataSetChanged();
				showToolsIfNeeded();
				pendingCommand = null;
			}
		} else {
			if(selected.size() == 0) {
				Toast.makeText(getActivity(), "Must first Cut or Copy.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Confirms and deletes one item; the message reads "Folder" only for type 1 and "File" for any
	 * other type.
	 */
	public void deleteFile(final FileDescriptor file) {
		new AlertDialog.Builder(getActivity())
			.setTitle("Delete Confirmation")
			.setMessage(new StringBuilder().append("Are you sure you want to permanently delete this ")
					.append(file.type == 1 ? "Folder" : "File")
					.append("?")
					.toString())
			.setPositiveButton(R.string.label_delete_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A stored copy or move is discarded before deleting, so a later paste does
					// not act on rows removed here.
					pendingCommand = null;
					Commands.delete(getActivity(), file).execute();
					selected.remove(file);
				}
			})
			.setNegativeButton(R.string.label_delete_no, null)
			.show();
	}
	public void deleteSelectedFiles() {
		if(selected.size() == 0) {
			Toast.makeText(getActivity(), "Nothing selected.", Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(getActivity())
				.setTitle("Delete Confirmation")
				.setMessage(new StringBuilder().append("Are you sure you want to permanently delete ")
						.append(selected.size() > 1 ? "these items" : "this item")
						.append("?")
						.toString())
				.setPositiveButton(R.string.label_delete_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pendingCommand = null;
						// The snapshot is taken when the user confirms, so it reflects the
						// selection at that moment rather than when the dialog opened.
						FileDescriptor[] descriptors = new FileDescriptor[selected.size()];
						selected.toArray(descriptors);
						Commands.delete(getActivity(), descriptors).execute();
						selected.clear();
					}
				})
				.setNegativeButton(R.string.label_delete_no, null)
				.show();
		}
	}
	
	/**
	 * Same flow as deleteSelectedFiles, but the command copies each file back to shared storage
	 * instead of removing it; its outcome is reported by a toast from the command itself.
	 */
	public void unhideSelectedFiles() {
		if(selected.size() == 0) {
			Toast.makeText(getActivity(), "Nothing selected.", Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(getActivity())
				.setTitle("Unhide Confirmation")
				.setMessage(new StringBuilder().append("Are you sure you want to unhide ")
						.append(selected.size() > 1 ? "these items" : "this item")
						.append("?")
						.toString())
				.setPositiveButton(R.string.label_unhide_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pendingCommand = null;
						FileDescriptor[] descriptors = new FileDescriptor[selected.size()];
						selected.toArray(descriptors);
						Commands.unhide(getActivity(), descriptors).execute();
						selected.clear();
					}
				})
				.setNegativeButton(R.string.label_unhide_no, null)
				.show();
		}
	}
	
	/**
	 * Shown only while the file-help setting is on. The checkbox writes the inverse of its state,
	 * so ticking it turns the setting off; move help reads the same setting, so ticking either
	 * silences both.
	 */
	private void showCopyHelp() {
		if (App.Settings.doShowFileHelp()) {
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);

			CheckBox check = new CheckBox(getActivity());
			check.setText("Don't show this message anymore");
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					App.Settings.setShowFileHelp(!isChecked);
				}
			});
			
			layout.addView(check);
			
			new AlertDialog.Builder(getActivity())
					.setTitle("Copy Files")
					.setMessage("Select a new location then tap \"Paste\"")
					.setView(layout)
					.setNeutralButton("OK", null)
					.create().show();
		}
	}
	/**
	 * Identical to showCopyHelp apart from the title, and controlled by the same setting.
	 */
	private void showMoveHelp() {
		if (App.Settings.doShowFileHelp()) {
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);

			CheckBox check = new CheckBox(getActivity());
			check.setText("Don't show this message anymore");
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					App.Settings.setShowFileHelp(!isChecked);
				}
			});
			
			layout.addView(check);
			
			new AlertDialog.Builder(getActivity())
					.setTitle("Move Files")
					.setMessage("Select a new location then tap \"Paste\"")
					.setView(layout)
					.setNeutralButton("OK", null)
					.create().show();
		}
	}
	
	/**
	 * Precondition: history is not empty, or pop throws. onBackPressed ensures at least one entry
	 * remains afterwards.
	 */
	public void goBack() {
		history.pop();
		getActivity().getSupportLoaderManager().restartLoader(R.id.loader_files, null, this);
	}
	
	/**
	 * Returns false when only the bottom entry is left, so the host handles back itself. For
	 * example, history [null, 4] pops to [null] and returns true; [null] returns false.
	 */
	public boolean onBackPressed() {
		boolean handled = true;
		if(history.size() > 1) {
			goBack();
		} else {
			handled = false;
		}

		return handled;
	}
	
	/**
	 * Needs the fragment's view to exist, since getView() is dereferenced; the animation plays
	 * only on the change from hidden to visible.
	 */
	public void showToolsIfNeeded() {
		View v = getView().findViewById(R.id.tools);
		if(v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
			v.startAnimation(animateIn);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The selection is built by string concatenation from the top of history. A null top gives
		// "parent IS NULL", because comparing with = NULL in SQL matches no row; folder 7 gives
		// "parent = '7'".
		Long parent = history.peek();
		return new CursorLoader(getActivity(), 
				HiddenData.Views.FS.CONTENT_URI, null,
				new StringBuilder()
						.append("parent")
						.append(parent == null ? " IS NULL" : " = '" + parent + "'")
						.toString(),
				null, null);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The empty-view text is set only when the folder has no rows; the list shows it through
		// setEmptyView.
		if(cursor.getCount() == 0) {
			empty.setText("It seems you haven't added any files or folders yet.\n"
					+ "Files/Pictures/Videos are hidden by \"sharing\" them to \"Battery Plus\".");
		} else {
			// The hint appears only when there is content and the setting is on; dismissing it
			// turns the setting off so it stays hidden on later loads.
			if(App.Settings.doShowFilesHint()) {
				this.hints.setVisibility(View.VISIBLE);
				this.hints.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						App.Settings.setShowFilesHint(false);
						hints.setVisibility(View.GONE);
					}
				});
			}
		}
		// swapCursor, not changeCursor, because the loader owns and closes the old cursor; closing
		// it here would break the loader.
		adapter.swapCursor(cursor);
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's reference before the loader closes the cursor, so the list never
		// reads a closed cursor.
		adapter.swapCursor(null);
	}
	
	/**
	 * Names a row by table id plus type (1 folder, 2 file). Both are compared because ids come
	 * from two tables and can collide: folder 3 and file 3 are different items.
	 */
	public class FileDescriptor {
		public long id;
		public int type;
		
		@Override
		public boolean equals(Object obj) {
			boolean equal = false;
			if(obj instanceof FileDescriptor) {
				FileDescriptor other = (FileDescriptor) obj;
				equal = this.id == other.id && this.type == other.type;
			}
			
			return equal;
		}
	};
	
	/**
	 * A deferred action on stored items. Every implementation here returns true from execute,
	 * whatever happened to the single items.
	 */
	public static interface Command {
		public boolean execute();
		
		/**
		 * setDestination must be called before execute, since execute reads destination.id. Types
		 * other than 1 and 2 are skipped.
		 */
		public static class MoveCommand implements Command {
			Context context;
			FileDescriptor destination;
			FileDescriptor[] descriptors;
			
			public MoveCommand(Context context, FileDescriptor ...descriptors) {
				this.context = context;
				this.descriptors = descriptors;
			}
			
			public void setDestination(FileDescriptor descriptor) {
				this.destination = descriptor;
			}
			
			/**
			 * Resolves the current location (NULL path means top level, otherwise the folder's
			 * path joined with "file"). It writes the bytes under the new parent, removes them from
			 * the old place, then points the row's path at the parent, or NULL for the root.
			 */
			private void moveFile(long id, long parent) {
				ContentResolver resolver = context.getContentResolver();
				
				Cursor fileCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), null, null, null, null);
				if(fileCursor != null) {
					if(fileCursor.moveToFirst()) {
						int indexFile = fileCursor.getColumnIndex("file");
						int indexPath = fileCursor.getColumnIndex("path");
						
						String valueFile = fileCursor.getString(indexFile);
						
						File fileToCopy = null;
						if(fileCursor.isNull(indexPath)) {
							fileToCopy = FileSystemHelper.getAbsoluteFile(valueFile);
						} else {
							long valuePath = fileCursor.getLong(indexPath);
							Cursor pCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, valuePath), null, null, null, null);
							if(pCursor != null) {
								if(pCursor.moveToFirst()) {
									int indexPathPath = pCursor.getColumnIndex("path");
									String valuePathPath = pCursor.getString(indexPathPath);
									fileToCopy = FileSystemHelper.getAbsoluteFile(valuePathPath, valueFile);
								}
								pCursor.close();
							}
						}
						
						if(fileToCopy.exists()) {
							// -1 means the top level, where a file's location is its stored name
							// alone, without a folder path.
							if(parent == -1) {
								File file = FileSystemHelper.getAbsoluteFile(valueFile);
								// Moving a file into the folder it already sits in gives the same
								// File, so nothing is copied and the row is left as is.
								if(!fileToCopy.equals(file)) {
									try {
										// The source is deleted only when copyStream reports
										// success, so a failed copy leaves the original bytes in
										// place.
										if(StreamUtils.copyStream(new FileInputStream(fileToCopy), new FileOutputStream(file))) fileToCopy.delete();
									} catch (FileNotFoundException e) { e.printStackTrace(); }
									ContentValues values = new ContentValues();
									values.putNull("path");
									resolver.update(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), values, null, null);
								}
							} else {
								Cursor pCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, parent), null, null, null, null);
								if(pCursor != null) {
									if(pCursor.moveToFirst()) {
										int indexPathPath = pCursor.getColumnIndex("path");
										String valuePathPath = pCursor.getString(indexPathPath);
										File file = FileSystemHelper.getAbsoluteFile(valuePathPath, valueFile);
										
										if(!fileToCopy.equals(file)) {
											try {
												if(StreamUtils.copyStream(new FileInputStream(fileToCopy), new FileOutputStream(file))) fileToCopy.delete();
											} catch (FileNotFoundException e) { e.printStackTrace(); }
											ContentValues values = new ContentValues();
											values.put("path", parent);
											resolver.update(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), values, null, null);
										}
									}
									pCursor.close();
								}
							}
						}
					}
					fileCursor.close();
				}
			}
			/**
			 * A folder's directory stays where it is; only its parent changes, and its files and
			 * subfolders go with it. A folder never goes into itself or its own subfolders.
			 */
			private void movePath(long id, long parent) {
				// For example, moving folder 2 into folder 9 whose parent is 2 returns early,
				// since 9 lies inside 2.
				if(Commands.isWithin(context, parent, id)) return;
				
				ContentValues values = new ContentValues();
				// -1, the top-level destination, is stored as a NULL parent, matching the "parent
				// IS NULL" query used for listing the top level.
				if(parent == -1) values.putNull("parent"); else values.put("parent", parent);
				context.getContentResolver().update(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, id), values, null, null);
			}
			
			@Override
			public boolean execute() {
				for(FileDescriptor descriptor : descriptors) {
					switch(descriptor.type) {
						case 1: movePath(descriptor.id, destination.id); break;
						case 2: moveFile(descriptor.id, destination.id); break;
					}
				}
				return true;
			}
		}
		/**
		 * Same destination contract as MoveCommand; files get new rows and new bytes, folders get
		 * new rows and new directories.
		 */
		public static class CopyCommand implements Command {
			Context context;
			FileDescriptor destination;
			FileDescriptor[] descriptors;
			
			public CopyCommand(Context context, FileDescriptor ...descriptors) {
				this.context = context;
				this.descriptors = descriptors;
			}
			
			public void setDestination(FileDescriptor descriptor) {
				this.destination = descriptor;
			}
			
			private void copyFile(long id, long parent) {
				ContentResolver resolver = context.getContentResolver();
				
				Cursor fileCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), null, null, null, null);
				if(fileCursor != null) {
					if(fileCursor.moveToFirst()) {
						// The new row starts as a copy of the old one; path and, when needed, file
						// are overwritten below before insert.
						ContentValues values = new ContentValues();
						values.put("name", fileCursor.getString(fileCursor.getColumnIndex("name")));
						values.put("type", fileCursor.getString(fileCursor.getColumnIndex("type")));
						values.put("file", fileCursor.getString(fileCursor.getColumnIndex("file")));
						values.put("path", fileCursor.getLong(fileCursor.getColumnIndex("path")));
						values.put("origin", fileCursor.getString(fileCursor.getColumnIndex("origin")));
						values.put("encrypted", fileCursor.getInt(fileCursor.getColumnIndex("encrypted")));
						
						int indexFile = fileCursor.getColumnIndex("file");
						int indexPath = fileCursor.getColumnIndex("path");
						
						String valueFile = fileCursor.getString(indexFile);
						
						File fileToCopy = null;
						if(fileCursor.isNull(indexPath)) {
							fileToCopy = FileSystemHelper.getAbsoluteFile(valueFile);
						} else {
							long valuePath = fileCursor.getLong(indexPath);
							Cursor pCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, valuePath), null, null, null, null);
							if(pCursor != null) {
								if(pCursor.moveToFirst()) {
									int indexPathPath = pCursor.getColumnIndex("path");
									String valuePathPath = pCursor.getString(indexPathPath);
									fileToCopy = FileSystemHelper.getAbsoluteFile(valuePathPath, valueFile);
								}
								pCursor.close();
							}
						}
						
						if(fileToCopy.exists()) {
							if(parent == -1) {
								File file = FileSystemHelper.getAbsoluteFile(valueFile);
								// Copying into the folder the file already sits in would write
								// over the source, so the bytes get a fresh UUID name and the new
								// row records it. For example, file abc in folder 5 pasted into
								// folder 5 becomes a second file with a new name in the same
								// directory.
								if(fileToCopy.equals(file)) {
									valueFile = UUID.randomUUID().toString();
									file = FileSystemHelper.getAbsoluteFile(valueFile);
									values.put("file", valueFile);
								}
								try {
									StreamUtils.copyStream(new FileInputStream(fileToCopy), new FileOutputStream(file));
								} catch (FileNotFoundException e) { e.printStackTrace(); }
								// At the top level the copy's row has a NULL path, the same form
								// openFile and the other commands treat as no folder.
								values.putNull("path");
								resolver.insert(HiddenData.Tables.Files.CONTENT_URI, values);
							} else {
								Cursor pCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, parent), null, null, null, null);
								if(pCursor != null) {
									if(pCursor.moveToFirst()) {
										int indexPathPath = pCursor.getColumnIndex("path");
										String valuePathPath = pCursor.getString(indexPathPath);
										File file = FileSystemHelper.getAbsoluteFile(valuePathPath, valueFile);
										
										if(fileToCopy.equals(file)) {
											valueFile = UUID.randomUUID().toString();
											file = FileSystemHelper.getAbsoluteFile(valuePathPath, valueFile);
											values.put("file", valueFile);
										}
										
										try {
											StreamUtils.copyStream(new FileInputStream(fileToCopy), new FileOutputStream(file));
										} catch (FileNotFoundException e) { e.printStackTrace(); }
										values.put("path", parent);
										resolver.insert(HiddenData.Tables.Files.CONTENT_URI, values);
									}
									pCursor.close();
								}
							}
						}
					}
					fileCursor.close();
				}
			}
			/**
			 * Makes a new folder row and directory under parent, then copies the folder's files and
			 * subfolders into it. Copying a folder into itself or its own subfolders is refused, as
			 * it would never end.
			 */
			private void copyPath(long id, long parent) {
				if(Commands.isWithin(context, parent, id)) return;
				
				ContentResolver resolver = context.getContentResolver();
				Cursor cursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, id), null, null, null, null);
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						// The copy's directory gets a random UUID name, and its row stores "/"
						// plus that name, the same relative form createDirectory writes.
						File directory = FileSystemHelper.getAbsoluteFile(UUID.randomUUID().toString());
						directory.mkdir();
						
						ContentValues values = new ContentValues();
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						if(parent != -1) values.put("parent", parent);
						values.put("path", "/" + directory.getName());
						// parseId takes the id from the URI returned by insert; that id becomes
						// the parent for everything copied below.
						long copy = ContentUris.parseId(resolver.insert(HiddenData.Tables.Paths.CONTENT_URI, values));
						
						// Files are matched by their path column, which holds the id of the folder
						// they sit in.
						Cursor filesCursor = resolver.query(HiddenData.Tables.Files.CONTENT_URI, new String[]{ "_id" }, "path = ?", new String[]{ Long.toString(id) }, null);
						while(filesCursor.moveToNext()) copyFile(filesCursor.getLong(0), copy);
						filesCursor.close();
						
						// Each subfolder is copied recursively under the new folder, so the whole
						// tree is duplicated before this call returns.
						Cursor pathsCursor = resolver.query(HiddenData.Tables.Paths.CONTENT_URI, new String[]{ "_id" }, "parent = ?", new String[]{ Long.toString(id) }, null);
						while(pathsCursor.moveToNext()) copyPath(pathsCursor.getLong(0), copy);
						pathsCursor.close();
					}
					cursor.close();
				}
			}
			
			@Override
			public boolean execute() {
				for(FileDescriptor descriptor : descriptors) {
					switch(descriptor.type) {
						case 1: copyPath(descriptor.id, destination.id); break;
						case 2: copyFile(descriptor.id, destination.id); break;
					}
				}
				return true;
			}
		}
		/**
		 * Removes bytes and rows for each descriptor; folders are removed with all their contents.
		 */
		public static class DeleteCommand implements Command {
			Context context;
			FileDescriptor[] descriptors;

			public DeleteCommand(Context context, FileDescriptor ...descriptors) {
				this.context = context;
				this.descriptors = descriptors;
			}
			
			/**
			 * Finds the bytes the same way the other commands do: a NULL path means the stored
			 * name alone, otherwise the folder's path joined with it. Missing bytes are skipped
			 * and the row is still deleted.
			 */
			private void deleteFile(long id) {
				ContentResolver resolver = context.getContentResolver();
				
				Cursor fileCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), null, null, null, null);
				if(fileCursor != null) {
					if(fileCursor.moveToFirst()) {
						int indexFile = fileCursor.getColumnIndex("file");
						int indexPath = fileCursor.getColumnIndex("path");
						
						String valueFile = fileCursor.getString(indexFile);
						File fileToDelete = null;
						if(fileCursor.isNull(indexPath)) {
							fileToDelete = FileSystemHelper.getAbsoluteFile(valueFile);
							if(fileToDelete.exists()) { fileToDelete.delete(); }
							resolver.delete(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), null, null);
						} else {
							long valuePath = fileCursor.getLong(indexPath);
							Cursor pCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, valuePath), null, null, null, null);
							if(pCursor != null) {
								if(pCursor.moveToFirst()) {
									int indexPathPath = pCursor.getColumnIndex("path");
									String valuePathPath = pCursor.getString(indexPathPath);
									fileToDelete = FileSystemHelper.getAbsoluteFile(valuePathPath, valueFile);
									if(fileToDelete.exists()) { fileToDelete.delete(); }
									resolver.delete(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), null, null);
								}
								pCursor.close();
							}
						}
					}
					fileCursor.close();
				}
			}
			/**
			 * Depth first: subfolders recurse before this folder's files and then its emptied
			 * directory are removed, and this folder's row goes last. That row is deleted even if the lookup above found nothing.
			 */
			private void deletePath(long id) {
				ContentResolver resolver = context.getContentResolver();
				
				Cursor cursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, id), null, null, null, null);
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						// Delete sub-folders, then files
						Cursor pathsCursor = resolver.query(HiddenData.Tables.Paths.CONTENT_URI, null, "parent = ?", new String[]{ Long.toString(id) }, null);
						// The loop runs only when the query returned rows; the close below still
						// runs whenever the cursor is non-null.
						if(pathsCursor != null && pathsCursor.getCount() > 0) {
							int indexPathsId = pathsCursor.getColumnIndex("_id");
							while(pathsCursor.moveToNext()) {
								long _id = pathsCursor.getLong(indexPathsId);
								deletePath(_id);
							}
						}
						if(pathsCursor != null) pathsCursor.close();
						
						Cursor filesCursor = resolver.query(HiddenData.Tables.Files.CONTENT_URI, null, "path = ?", new String[]{ Long.toString(id) }, null);
						if(filesCursor != null) {
							int indexFilesId = filesCursor.getColumnIndex("_id");
							while(filesCursor.moveToNext()) {
								long _id = filesCursor.getLong(indexFilesId);
								deleteFile(_id);
							}
							
							filesCursor.close();
						}
						// The directory is removed only after its files and subfolders, since
						// deleting a directory that still holds entries fails.
						FileSystemHelper.getAbsoluteFile(cursor.getString(cursor.getColumnIndex("path"))).delete();
					}
					cursor.close();
				}
				
				resolver.delete(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, id), null, null);
			}
			
			@Override
			public boolean execute() {
				for(FileDescriptor descriptor : descriptors) {
					switch(descriptor.type) {
						case 1: deletePath(descriptor.id); break;
						case 2: deleteFile(descriptor.id); break;
					}
				}
				return true;
			}
			
		}
		/**
		 * Copies hidden files back to shared storage and removes them from the store; messages for
		 * each item are gathered and shown together when execute ends.
		 */
		public static class UnhideCommand implements Command {
			/**
			 * Fresh for each instance; the fragment creates a new command through Commands.unhide
			 * on every use, so messages from earlier runs never appear.
			 */
			private List<String> log = new ArrayList<String>();
			
			Context context;
			FileDescriptor[] descriptors;
			
			public UnhideCommand(Context context, FileDescriptor ...descriptors) {
				this.context = context;
				this.descriptors = descriptors;
			}
			
			/**
			 * Works depth first like deletePath. Folders are not recreated in public storage; only
			 * their files are written out, and the folder row is deleted at the end once empty.
			 */
			public void unhidePath(long id) {
				ContentResolver resolver = context.getContentResolver();
				
				Cursor cursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, id), null, null, null, null);
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						// Unhide sub-folders, then files
						Cursor pathsCursor = resolver.query(HiddenData.Tables.Paths.CONTENT_URI, null, "parent = ?", new String[]{ Long.toString(id) }, null);
						if(pathsCursor != null && pathsCursor.getCount() > 0) {
							int indexPathsId = pathsCursor.getColumnIndex("_id");
							while(pathsCursor.moveToNext()) {
								long _id = pathsCursor.getLong(indexPathsId);
								unhidePath(_id);
							}
						}
						if(pathsCursor != null) pathsCursor.close();
						
						Cursor filesCursor = resolver.query(HiddenData.Tables.Files.CONTENT_URI, null, "path = ?", new String[]{ Long.toString(id) }, null);
						if(filesCursor != null) {
							int indexFilesId = filesCursor.getColumnIndex("_id");
							while(filesCursor.moveToNext()) {
								long _id = filesCursor.getLong(indexFilesId);
								unhideFile(_id);
							}
							
							filesCursor.close();
						}
					}
					cursor.close();
				}
				
				// A folder that still holds a file or folder that stayed hidden is kept.
				Cursor left = resolver.query(HiddenData.Views.FS.CONTENT_URI, null, "parent = ?", new String[]{ Long.toString(id) }, null);
				if(left.getCount() == 0) resolver.delete(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, id), null, null);
				left.close();
			}
			public void unhideFile(long id) {
				ContentResolver resolver = context.getContentResolver();
				
				Cursor fileCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), null, null, null, null);
				if(fileCursor != null) {
					if(fileCursor.moveToFirst()) {
						int indexName = fileCursor.getColumnIndex("name");
						int indexType = fileCursor.getColumnIndex("type");
						int indexFile = fileCursor.getColumnIndex("file");
						int indexPath = fileCursor.getColumnIndex("path");
						
						int indexOrigin = fileCursor.getColumnIndex("origin");
						
						String valueName = fileCursor.getString(indexName);
						String valueType = fileCursor.getString(indexType);
						String valueFile = fileCursor.getString(indexFile);
						
						File fileToUnhide = null;
						File unhiddenFile = null;
						if(fileCursor.isNull(indexPath)) {
							fileToUnhide = FileSystemHelper.getAbsoluteFile(valueFile);
						} else {
							long valuePath = fileCursor.getLong(indexPath);
							Cursor pCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, valuePath), null, null, null, null);
							if(pCursor != null) {
								if(pCursor.moveToFirst()) {
									int indexPathPath = pCursor.getColumnIndex("path");
									String valuePathPath = pCursor.getString(indexPathPath);
									fileToUnhide = FileSystemHelper.getAbsoluteFile(valuePathPath, valueFile);
								}
								pCursor.close();
							}
						}
						
						Uri filenameUri;
						// With no origin, the destination depends on the MIME type prefix: images
						// go to Pictures and videos to Movies, with a name from the pattern "IMG_"
						// plus yyyyMMdd_HHmmss when none was stored. Other types fall through to
						// the storage root below.
						if(fileCursor.isNull(indexOrigin)) {
							if(valueType != null) {
								if(valueType.startsWith("image")) {
									if(valueName == null) {
										// Locale.US keeps the date digits and pattern in ASCII
										// whatever the device locale, so file names stay the same
										// form everywhere.
										valueName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
									}
									unhiddenFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), valueName);
								} else if(valueType.startsWith("video")) {
									if(valueName == null) {
										valueName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
									}
									unhiddenFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), valueName);
								}
							} 
						} else {
							filenameUri = Uri.parse(fileCursor.getString(indexOrigin));
							String scheme = filenameUri.getScheme();
							// An origin without a scheme is treated as a plain file path, so the
							// file goes back to where it came from.
							if(scheme == null) {
								unhiddenFile = new File(filenameUri.getPath());
							} else {
								if(scheme.equals(ContentResolver.SCHEME_CONTENT)) {
									// For a media content origin, the URI path decides the folder:
									// one containing "images" goes to Pictures, one containing
									// "video" to Movies, under the stored name.
									if(filenameUri.getAuthority().equals("media")) {
										if(filenameUri.getPath().contains("images")) {
											unhiddenFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), valueName);
										}
										if(filenameUri.getPath().contains("video")) {
											unhiddenFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), valueName);
										}
										
										if(unhiddenFile != null && !unhiddenFile.getParentFile().exists()) {
											unhiddenFile.getParentFile().mkdir();
										}
									}
								}
							}
						}
						
						// Any case left without a destination falls back to the top of external
						// storage with the stored name.
						if(unhiddenFile == null) unhiddenFile = new File(Environment.getExternalStorageDirectory(), valueName);
						if(fileToUnhide != null && unhiddenFile != null) {
							// Copies only when the hidden bytes exist and the target does not, so
							// an existing file is never overwritten.
							if(fileToUnhide.exists() && !unhiddenFile.exists()) {
								if(!unhiddenFile.getParentFile().exists()) { unhiddenFile.getParentFile().mkdirs(); }
								try {
									// Only after a successful copy are the row and the hidden
									// bytes removed; the media scan broadcast then makes the
									// restored file visible to gallery and media apps.
									if(StreamUtils.copyStream(new FileInputStream(fileToUnhide), new FileOutputStream(unhiddenFile))) {
										resolver.delete(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), null, null);
										fileToUnhide.delete();
										Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
										Uri contentUri = Uri.fromFile(unhiddenFile);
										mediaScanIntent.setData(contentUri);
										context.sendBroadcast(mediaScanIntent);
										
										log.add("File has been restored to:\n" + unhiddenFile.getPath());
									}
								} catch(FileNotFoundException e) { 
									// The row and the hidden bytes are kept, so the file stays
									// hidden and can be tried again.
									log.add("Unable to unhide file: " + valueName);
								}
							} else {
								// Each failing condition is logged on its own, so one file may
								// give more than one message, for example when both the target
								// exists and its folder is missing.
								if(!fileToUnhide.exists()) log.add("Unable to unhide file: " + valueName + " (Source not found)");
								if(unhiddenFile.exists()) log.add("Unable to unhide file: " + valueName + " (Destination exists)");
								if(!unhiddenFile.getParentFile().exists()) log.add("Unable to unhide file: " + valueName + " (Destination not found)");
							}
						}
					}
					fileCursor.close();
				}
			}

			@Override
			public boolean execute() {
				for(FileDescriptor descriptor : descriptors) {
					switch(descriptor.type) {
						case 1: unhidePath(descriptor.id); break;
						case 2: unhideFile(descriptor.id); break;
					}
				}
				
				// Joins the gathered messages one per line into a single long toast; the return
				// value is true either way.
				if(!log.isEmpty()) {
					StringBuilder builder = new StringBuilder();
					for(String entry : log) {
						builder.append(entry).append('\n');
					}
					
					Toast.makeText(context, builder, Toast.LENGTH_LONG).show();
					return true;
				}
				
				return true;
			}
		}
	}
	
	/**
	 * Factory methods for the four commands, plus the ancestry check used by move and copy.
	 */
	public static class Commands {
		/**
		 * True when folder is the folder of id or lies inside it; -1, the root, lies in none.
		 */
		static boolean isWithin(Context context, long folder, long id) {
			// Walks up the parent chain from folder. For example, with folder 9 whose parent is 2:
			// isWithin(9, 2) checks 9, then 2, and returns true; isWithin(2, 9) checks 2, finds a
			// NULL parent, and returns false.
			while(folder != -1) {
				if(folder == id) return true;
				
				Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, folder), new String[]{ "parent" }, null, null, null);
				// A missing row or a NULL parent both become -1, which ends the walk at the top
				// level.
				folder = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : -1;
				cursor.close();
			}
			return false;
		}

		public static Command.CopyCommand copy(Context context, FileDescriptor ...descriptors) {
			return new Command.CopyCommand(context, descriptors);
		}
		public static Command.MoveCommand move(Context context, FileDescriptor ...descriptors) {
			return new Command.MoveCommand(context, descriptors);
		}
		public static Command.DeleteCommand delete(Context context, FileDescriptor ...descriptors) {
			return new Command.DeleteCommand(context, descriptors);
		}
		public static Command.UnhideCommand unhide(Context context, FileDescriptor ...descriptors) {
			return new Command.UnhideCommand(context, descriptors);
		}
	}
}
